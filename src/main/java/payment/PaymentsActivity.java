/*
 * Shows a two-tab payments screen: the first tab lists unpaid invoices from the payment API as
 * expandable groups, under a header with the payable total and a pay button, and the second lists
 * past payments fetched when that tab is first selected. Tapping pay checks that a billing email
 * and phone are present, copies the gateway settings loaded by initPaymentDueTab into the
 * PaymentRequest singleton and starts the SDK through callEbsKit. The SDK's result arrives in
 * onNewIntent as a JSON string. getJsonReport checks its amount against the one saved in
 * AppPreference, reports authorized payments to the server with the paid invoice ids, and
 * TranssactionView draws a summary table in place of the invoice list. The isLoaded and
 * isHistoryLoaded flags stop each tab's fetch from repeating until they are cleared after a
 * payment or a contact update.
 */
package payment;

import adapters.PaymentHistoryAdapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.obdafen.android.sdk.Config;
import com.obdafen.android.sdk.EBSPayment;
import com.obdafen.android.sdk.PaymentActivity;
import com.obdafen.android.sdk.PaymentRequest;
import com.branodex.R;

import dialogs.HelpDialog;
import dialogs.MsgDialog;
import dialogs.UpdateEmailPhoneDialog;

import image_upload.UploadFileToServerNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.DownloadAndOpenFile;
import utils.Utils;

public class PaymentsActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Invoices of the current due list, rebuilt on each non-empty due-tab response; the pay,
     * download and back-press code all read it, and it is null until the first such load.
     */
    private ArrayList<BillBreakups> bills;
    private PaymentBillBreakUpAdapter myAccountAdapter;
    private ExpandableListView listViewPayments;
    private ListView listViewPaymentHistory;
    private TextView txtMyName, txtCName, txtAdd, txtTotalAmount, txtTotalAmt, txtPreAmount,
            paymentSuccessTitle;
    private Button paymentSuccessButton;
    private RelativeLayout layoutPreviousDue;
    private ImageView imageView;
    LinearLayout resultButtonsLayout;
    private View paymentResultLayout;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Group position of the expanded invoice; it starts at 0 to match the expandGroup(0) after
     * each load, and it picks the bill that the download button fetches.
     */
    private int preExpandPos;
    /**
     * Request code used when asking for storage permission for bill downloads.
     */
    private static int REQUEST_CODE = 123;


    // EBS account id, replaced by the value from the server response
    private static int ACC_ID = 0;
    /**
     * RequestID is always set to empty before it is sent; Response_status holds the text shown in
     * the summary table's status row.
     */
    private String paymentDesc, RequestID, ResponseMessage, TransactionID, Response_status;
    /**
     * Invoice ids of the bills checked when payment starts, sent with the payment update so the
     * server knows which invoices were paid.
     */
    private JSONArray payingBillInProgress;

    // EBS secret key, replaced by the value from the server response
    private static String SECRET_KEY = "YOUR_EBS_SECRET_KEY";
    /**
     * Read from the hostname string resource each time payment starts and passed to the SDK init.
     */
    private static String HOST_NAME = "";

    /**
     * totalAmt is recomputed by the adapter observer from checked bills plus previousDue and is
     * the amount charged on pay; previousDue comes from the due-tab response.
     */
    private float totalAmt, previousDue;

    /**
     * While these are true, makeJSONObjectRequest and setPaymentHistoryTab skip their requests.
     */
    private boolean isLoaded, isHistoryLoaded;

    // Billing details passed to the EBS payment request.
    private String payment_mode, payment_reference_id, payment_algorithm, billing_phone, billing_email,
            billingAdd, billingCity, billingState, billingPostalCode, billingCountry, transitionDesc;

    /**
     * Copies of the gateway result fields, filled by getJsonReport; several feed the payment
     * update URL and the summary table.
     */
    String responseBillingPhone, responseBillingEmail, responseDeliveryName, responseBillingCountry,
            responseDeliveryAddress, responseDeliveryCity, responseDeliveryState, responseDeliveryPostalCode, responseDeliveryCountry, responseDeliveryPhone, responsePaymentStatus, responsePaymentMode, responseSecureHash, responsePaymentId, responseAccountId, responseMerchantRefNo, responseDateCreated, responseDescription, responseMode, responseIsFlagged, responseBillingName, responseBillingAddress, responseBillingCity, responseBillingState, responseBillingPostalCode, responseAmount;

    /**
     * Only forwards to the superclass, so granting storage permission starts no download; the
     * download runs on the next tap of the button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Rejects a zero or negative total with a toast. Otherwise it records the amount for later
     * checking, gathers the checked invoice ids, fills the PaymentRequest singleton and
     * initializes the SDK. It relies on initPaymentDueTab having already set the account id, key,
     * mode, algorithm and billing fields.
     */
    private void callEbsKit(float amount) {
        if (amount <= 0) {
            Utils.showToast(PaymentsActivity.this, "Please select at least one charges.");
        } else {
            // Saved as text so that getJsonReport can compare the amount the gateway returns with
            // the amount that was requested.
            AppPreference.getInstance(PaymentsActivity.this).setTotalAmount("" + amount);

            AppController.getInstance().postEvent("Payment", "Clicked", "Pay Bill");
            // Reset on every attempt so that only the invoices checked now are reported.
            payingBillInProgress = new JSONArray();
            for (int i = 0; i < bills.size(); i++) {
                try {
                    BillBreakups b = bills.get(i);
                    if (b.isChecked()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("inv_ids", b.getInvoice_id());
                        // Only the invoice id string goes into the array; the array's JSON text
                        // later becomes the inv_doc_ids parameter.
                        payingBillInProgress.put(b.getInvoice_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            HOST_NAME = getResources().getString(R.string.hostname);

            // Formatted to two decimals, so 1234.5 is sent as "1234.50".
            PaymentRequest.getInstance().setTransactionAmount(String.format("%.2f", amount));
            PaymentRequest.getInstance().setAccountId(ACC_ID);  //Your assigned account id
            PaymentRequest.getInstance().setSecureKey(SECRET_KEY);//Your assigned secret key
            PaymentRequest.getInstance().setReferenceNo(payment_reference_id);//Unique order id
            PaymentRequest.getInstance().setBillingEmail(billing_email);
            PaymentRequest.getInstance().setBillingPhone(billing_phone);
            PaymentRequest.getInstance().setFailureid("1");
            PaymentRequest.getInstance().setCurrency("INR");//INR for indian rupee

            PaymentRequest.getInstance().setTransactionDescription(transitionDesc);
            PaymentRequest.getInstance().setBillingName(AppPreference.getInstance(PaymentsActivity.this).getMyName());
            PaymentRequest.getInstance().setBillingAddress(billingAdd);
            PaymentRequest.getInstance().setBillingCity(billingCity);
            PaymentRequest.getInstance().setBillingPostalCode(billingPostalCode);
            PaymentRequest.getInstance().setBillingState(billingState);
            PaymentRequest.getInstance().setBillingCountry(billingCountry);

            // Any payment_mode other than TEST, ignoring case, selects the live environment.
            Config.Mode mode = payment_mode.compareToIgnoreCase("TEST") == 0 ? Config.Mode.ENV_TEST : Config.Mode.ENV_LIVE;

            // payment_algorithm "0" picks MD5, "1" picks SHA1 and any other value picks SHA512.
            // Both payment_mode and payment_algorithm must be non-null, or compareToIgnoreCase
            // throws.
            Config.Encryption encryption = payment_algorithm.compareToIgnoreCase("0") == 0 ? Config.Encryption.ALGORITHM_MD5 : payment_algorithm.compareToIgnoreCase("1") == 0 ? Config.Encryption.ALGORITHM_SHA1 : Config.Encryption.ALGORITHM_SHA512;
            // The activity is passed as context; the payment result is handled later in
            // onNewIntent.
            EBSPayment.getInstance().init(this, ACC_ID, SECRET_KEY, mode, encryption, HOST_NAME);
        }
    }

    /**
     * Parses the gateway's JSON result and takes one of three outcomes. An amount that differs
     * from the saved total is marked failed; an Authorized status is posted to the server, and
     * success or failure follows the server's reply; any other status is marked failed. A missing
     * key makes getString throw, so the method ends in the catch and no result is shown.
     */
    private void getJsonReport(String reportJson) {
        try {
            JSONObject rsp = new JSONObject(reportJson);

            responsePaymentId = rsp.getString("PaymentId");
            responseAccountId = rsp.getString("AccountId");
            responseMerchantRefNo = rsp.getString("MerchantRefNo");
            responseAmount = rsp.getString("Amount");
            responseDateCreated = rsp.getString("DateCreated");
            responseDescription = rsp.getString("Description");
            responseMode = rsp.getString("Mode");
            responseIsFlagged = rsp.getString("IsFlagged");
            responseBillingName = rsp.getString("BillingName");
            responseBillingAddress = rsp.getString("BillingAddress");
            responseBillingCity = rsp.getString("BillingCity");
            responseBillingState = rsp.getString("BillingState");
            responseBillingPostalCode = rsp.getString("BillingPostalCode");
            responseBillingCountry = rsp.getString("BillingCountry");
            responseBillingPhone = rsp.getString("BillingPhone");
            responseBillingEmail = rsp.getString("BillingEmail");
            responseDeliveryName = rsp.getString("DeliveryName");
            responseDeliveryAddress = rsp.getString("DeliveryAddress");
            responseDeliveryCity = rsp.getString("DeliveryCity");
            responseDeliveryState = rsp.getString("DeliveryState");
            responseDeliveryPostalCode = rsp.getString("DeliveryPostalCode");
            responseDeliveryCountry = rsp.getString("DeliveryCountry");
            responseDeliveryPhone = rsp.getString("DeliveryPhone");
            responsePaymentStatus = rsp.getString("PaymentStatus");
            responsePaymentMode = rsp.getString("PaymentMode");
            responseSecureHash = rsp.getString("SecureHash");
            ResponseMessage = rsp.getString("ResponseMessage");
            TransactionID = rsp.getString("TransactionId");
            // The result carries no request id, so an empty value is sent in the update URL.
            RequestID = "";

            System.out.println("paymentid_rsp" + responsePaymentId);

            // Both strings are parsed to floats before comparing, so "500.00" and "500" match; any
            // difference means the charged amount is not the requested one.
            if (Float.parseFloat(responseAmount) != Float.parseFloat(AppPreference.getInstance(PaymentsActivity.this).getTotalAmount())) {
                AppController.getInstance().postEvent("Payment", "Status", "failed");
                resultButtonsLayout.setVisibility(View.VISIBLE);
                paymentSuccessButton.setVisibility(View.GONE);
                paymentSuccessTitle.setText("Transaction Failed");
                Response_status = "Failed";
                // The table then shows the requested amount instead of the amount the gateway
                // returned.
                responseAmount = AppPreference.getInstance(PaymentsActivity.this).getTotalAmount();
            } else if (responsePaymentStatus.equalsIgnoreCase("Authorized")) {
                // Builds the update URL from the stored user id and the getRwaid value, the
                // gateway fields, and previousDue as text, so 250 is sent as "250.0".
                String url = Api.API_PAYMENT_UPDATE(AppPreference.getInstance(PaymentsActivity.this).getUserId(),
                        AppPreference.getInstance(PaymentsActivity.this).getRwaid(),
                        ResponseMessage,
                        responseDateCreated,
                        responsePaymentId,
                        responseMerchantRefNo,
                        responseMode,
                        responseDescription,
                        TransactionID,
                        responsePaymentMode,
                        RequestID,
                        responseBillingPhone,
                        responseBillingEmail,
                        previousDue + "",
                        responseAmount);
                // ids of the invoices being paid
                HashMap<String, String> params = new HashMap<>();
                params.put("inv_doc_ids", payingBillInProgress.toString());

                Log.d("API=", url);
                // Sends the update in the background. The listener runs after getJsonReport has
                // returned, so the table drawn at the end of this method is drawn again there with
                // the final status.
                new UploadFileToServerNew(PaymentsActivity.this, url, params, "circular", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server reports success with the text success in its error field,
                            // ignoring case.
                            if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                AppController.getInstance().postEvent("Payment", "Status", "Success");
                                paymentSuccessTitle.setText("Thanks for payment!");
                                Response_status = ResponseMessage;
                                paymentSuccessButton.setVisibility(View.VISIBLE);
                                resultButtonsLayout.setVisibility(View.GONE);
                                TranssactionView();
                                // Asks for the due list again; the request is made only while
                                // isLoaded is false, and the success button clears that flag
                                // before asking once more.
                                makeJSONObjectRequest();

                            } else {
                                AppController.getInstance().postEvent("Payment", "Status", "failed");
                                resultButtonsLayout.setVisibility(View.VISIBLE);
                                paymentSuccessButton.setVisibility(View.GONE);
                                paymentSuccessTitle.setText("Transaction Failed");
                                Response_status = "Failed";
                                TranssactionView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                ).execute();
            } else {
                AppController.getInstance().postEvent("Payment", "Status", "failed");
                resultButtonsLayout.setVisibility(View.VISIBLE);
                paymentSuccessButton.setVisibility(View.GONE);
                paymentSuccessTitle.setText("Transaction Failed");
                Response_status = "Failed";
            }
            // Draws the summary table for every parsed result; in the authorized case it is drawn
            // again when the server replies.
            TranssactionView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the pay, back, help and download buttons registered in onCreate and init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                // A payment needs both a billing email and a billing phone. If either is blank, a
                // dialog asks for it, and on confirm isLoaded is cleared and the data is fetched
                // again so the new value reaches the billing fields.
                if (billing_email == null || billing_email.equalsIgnoreCase("")) {
                    new UpdateEmailPhoneDialog(this, new UpdateEmailPhoneDialog.ActionListener() {
                        @Override
                        public void yes() {
                            isLoaded = false;
                            makeJSONObjectRequest();
                        }
                    }, "email").show();
                } else if (billing_phone == null || billing_phone.equalsIgnoreCase("")) {
                    new UpdateEmailPhoneDialog(this, new UpdateEmailPhoneDialog.ActionListener() {
                        @Override
                        public void yes() {
                            isLoaded = false;
                            makeJSONObjectRequest();
                        }
                    }, "phone").show();
                } else {
                    // Pays totalAmt, the checked-bills-plus-previous-due total that the adapter
                    // observer keeps current.
                    callEbsKit(totalAmt);
                }
                break;

            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInfo:
                HelpDialog.getInstance(this).dispose();
                HelpDialog.getInstance(this).show(HelpDialog.category.PAYMENT);
                break;
            case R.id.btnDownloadBill:
                AppController.getInstance().postEvent("Payment", "Clicked", "Download Bill");
                // From API 23 the storage permission is checked at run time; on older versions the
                // download starts directly.
                if (Build.VERSION.SDK_INT > 22) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.v("TAG", "Permission is granted");
                        // Downloads the expanded group's bill to a file named from the getRwaName
                        // value, "_Bill_" and the invoice number with slashes turned into dashes,
                        // so invoice INV/12 ends in "_Bill_INV-12.pdf".
                        DownloadAndOpenFile.getInstance(PaymentsActivity.this).startDownload(((BillBreakups) myAccountAdapter.getGroup(preExpandPos)).getBillUrl(), AppPreference.getInstance(PaymentsActivity.this).getRwaName() + "_Bill_" + ((BillBreakups) myAccountAdapter.getGroup(preExpandPos)).getInvoice_number().replaceAll("/", "-") + ".pdf");
                    } else {
                        // When permission is missing, this only asks for it; the download does not
                        // resume by itself.
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                    }
                } else {
                    DownloadAndOpenFile.getInstance(PaymentsActivity.this).startDownload(((BillBreakups) myAccountAdapter.getGroup(preExpandPos)).getBillUrl(), AppPreference.getInstance(PaymentsActivity.this).getRwaName() + "_Bill_" + ((BillBreakups) myAccountAdapter.getGroup(preExpandPos)).getInvoice_number().replaceAll("/", "-") + ".pdf");
                }
                break;
        }
    }

    /**
     * Initialize the payment result view and its components
     */
    private void initPaymentResultView() {
        // The result panel starts hidden. TranssactionView shows it in place of the invoice list,
        // and onBackPressed hides it again.
        paymentResultLayout = findViewById(R.id.paymentResultLayout);
        paymentResultLayout.setVisibility(View.GONE);

        resultButtonsLayout = (LinearLayout) findViewById(R.id.ll_button);
        paymentSuccessButton = (Button) findViewById(R.id.btn_payment_success);
        paymentSuccessTitle = (TextView) findViewById(R.id.tv_payment_success_title);

        paymentSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks both tabs stale so the due list is fetched again and the history is
                // refetched when its tab is next selected. onBackPressed then hides the visible
                // result panel instead of leaving.
                isLoaded = false;
                isHistoryLoaded = false;
                makeJSONObjectRequest();
                onBackPressed();
            }
        });

        Button btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry closes the result panel through onBackPressed, then opens the SDK's
                // PaymentActivity directly.
                Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                onBackPressed();
                startActivity(intent);

            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }


    @Override
    public void onBackPressed() {
        if (paymentResultLayout.getVisibility() == View.VISIBLE) {
            listViewPayments.setVisibility(View.VISIBLE);
            paymentResultLayout.setVisibility(View.GONE);
        } else {
            try {
                // Total of all bills plus the previous due
                totalAmt = 0f;
                // Uses getAllTotal, which ignores selection; if bills is still null, the exception
                // goes to the catch and no total is set.
                for (int i = 0; i < bills.size(); i++) {
                    totalAmt += bills.get(i).getAllTotal();
                }
                totalAmt += previousDue;
                AppController.getInstance().setBillAmount(totalAmt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
            HelpDialog.getInstance(this).dispose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_payment_tab_layout);
        ((TextView) findViewById(R.id.txtGenre)).setText(getString(R.string.payments));
        ((TextView) findViewById(R.id.txtGenre)).setBackgroundColor(ContextCompat.getColor(this, R.color.notice_inactive));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);

        // init needs the viewPager and tabLayout found above.
        init();
        initPaymentResultView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Get the payment response object when the payment gets over.
        try {
            if (intent.getStringExtra("payment_id") != null) {
                getJsonReport(intent.getStringExtra("payment_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.getInstance().postScreen("Payment Screen");
        makeJSONObjectRequest();
        if (!AppPreference.getInstance(this).isHelpShown(HelpDialog.category.PAYMENT.toString())) {
            AppPreference.getInstance(this).setHelpShown(HelpDialog.category.PAYMENT.toString(), true);
            HelpDialog.getInstance(this).show(HelpDialog.category.PAYMENT);
        }
    }

    /**
     * Inflates the two pages into MyPagerAdapter, replaces the tab views with custom buttons, and
     * wires the invoice list's header (names, totals, pay button) and footer (previous due,
     * download button).
     */
    private void init() {
        LayoutInflater inflater = getLayoutInflater();
        myPagerAdapter = new MyPagerAdapter();

        ViewGroup v1 = (ViewGroup) inflater.inflate(R.layout.payment_due_layout, null);
        ViewGroup v2 = (ViewGroup) inflater.inflate(R.layout.list_layout, null);
        myPagerAdapter.addPage(v1, getString(R.string.my_account));
        myPagerAdapter.addPage(v2, getString(R.string.payment_history));

        viewPager.setAdapter(myPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The custom tab views are buttons, which take the clicks themselves, so each one gets its
        // own listener to switch pages.
        Button txtTab1 = (Button) tabLayout.getTabAt(0).setCustomView(R.layout.payment_tab_textview).getCustomView();
        txtTab1.setText(getString(R.string.my_account));
        txtTab1.setBackgroundResource(R.drawable.payment_tab_left_bg);
        Button txtTab2 = (Button) tabLayout.getTabAt(1).setCustomView(R.layout.payment_tab_textview).getCustomView();
        txtTab2.setText(getString(R.string.payment_history));
        txtTab2.setBackgroundResource(R.drawable.payment_tab_right_bg);
        txtTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        txtTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        listViewPayments = (ExpandableListView) myPagerAdapter.getView(0).findViewById(R.id.expandable_listview);
        listViewPayments.setGroupIndicator(null);
        listViewPayments.setChildIndicator(null);
        listViewPayments.setDividerHeight(Utils.dpToPx(0));
        // Keep exactly one group expanded at a time
        listViewPayments.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Records the newly expanded group before collapsing the old one, so the collapse
                // listener sees a different position and lets it close. With group 0 open,
                // expanding 2 sets preExpandPos to 2 and collapses 0.
                if (preExpandPos != groupPosition) {
                    int prev = preExpandPos;
                    preExpandPos = groupPosition;
                    listViewPayments.collapseGroup(prev);
                }
            }

        });
        listViewPayments.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing the recorded group expands it again at once, so tapping the open
                // group leaves it open.
                if (preExpandPos == groupPosition) {
                    listViewPayments.expandGroup(groupPosition);
                }
            }
        });


        listViewPaymentHistory = (ListView) myPagerAdapter.getView(1).findViewById(R.id.listView);

        View headView = inflater.inflate(R.layout.payment_detail_header, null);
        // The header and footer are added to the list itself, so they scroll with the invoices.
        listViewPayments.addHeaderView(headView);
        txtCName = (TextView) headView.findViewById(R.id.txtCName);
        txtMyName = (TextView) headView.findViewById(R.id.txtMyName);
        txtAdd = (TextView) headView.findViewById(R.id.txtAdd);
        txtTotalAmount = (TextView) headView.findViewById(R.id.txtAmount);
        txtTotalAmt = (TextView) headView.findViewById(R.id.txtBillBreakAmt);

        // Without online payment the pay button is INVISIBLE rather than GONE, so it still takes
        // up its space.
        if (AppController.getInstance().is_online_payment()) {
            headView.findViewById(R.id.btnPay).setOnClickListener(this);
        } else {
            headView.findViewById(R.id.btnPay).setVisibility(View.INVISIBLE);
        }

        View footerView = inflater.inflate(R.layout.payment_footer, null);
        listViewPayments.addFooterView(footerView);

        txtPreAmount = (TextView) footerView.findViewById(R.id.txtPreAmount);
        layoutPreviousDue = (RelativeLayout) footerView.findViewById(R.id.layoutPreviousDue);
        imageView = (ImageView) footerView.findViewById(R.id.imageView);

        footerView.findViewById(R.id.btnDownloadBill).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the history tab loads it once. Returning to the first tab calls
                // makeJSONObjectRequest, which does nothing while isLoaded is true.
                if (position == 1) {
                    setPaymentHistoryTab();
                } else {
                    makeJSONObjectRequest();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Wraps each entry of payment_history for PaymentHistoryAdapter. A missing array or a null
     * response shows the network dialog instead, and the empty view is set in either case.
     */
    private void initHistoryTab(JSONObject response) {
        try {
            JSONArray history = response.getJSONArray("payment_history");
            ArrayList<JSONObject> mData = new ArrayList<>();
            for (int i = 0; i < history.length(); i++) {
                mData.add(i, history.getJSONObject(i));
            }

            PaymentHistoryAdapter paymentHistoryAdapter = new PaymentHistoryAdapter(this, mData);
            listViewPaymentHistory.setAdapter(paymentHistoryAdapter);
            listViewPaymentHistory.setBackgroundColor(Color.WHITE);
            listViewPaymentHistory.setDividerHeight(Utils.dpToPx(4));

        } catch (Exception e) {
            new MsgDialog(PaymentsActivity.this, getResources().getString(R.string.please_check_network_connection)).show();
        }
        listViewPaymentHistory.setEmptyView(((MyPagerAdapter) viewPager.getAdapter()).getView(1).findViewById(R.id.empty_list_view));
    }

    /**
     * For a non-empty bill_break_ups it fills the header, loads the gateway account id, key and
     * billing fields, builds the bills and adapter, and adds an observer that keeps the payable
     * total in step with checkbox changes. isLoaded is set even for an empty list; a parse error
     * or a null response leaves it false and shows the network dialog.
     */
    private void initPaymentDueTab(JSONObject response) {
        try {

            JSONObject details = response.getJSONObject("details");
            JSONArray bill_break_ups = response.getJSONArray("bill_break_ups");
            if (bill_break_ups.length() > 0) {
                txtCName.setText(details.getString("comunity_name"));
                txtMyName.setText(AppPreference.getInstance(this).getMyName().trim());
                txtAdd.setText(details.getString("billing_address"));

                // The account id arrives as a string and must parse as an int; otherwise the catch
                // shows the network dialog.
                ACC_ID = Integer.parseInt(details.getString("android_account_id"));
                SECRET_KEY = details.getString("android_secret_key");

                payment_mode = details.getString("payment_mode");
                payment_reference_id = details.getString("payment_reference_id");
                payment_algorithm = details.getString("payment_algorithm");
                billing_email = details.getString("billing_email");
                billing_phone = details.getString("billing_phone");
                billingAdd = details.getString("billing_address");
                billingCity = details.getString("billing_city");
                billingCountry = details.getString("billing_country");
                billingPostalCode = details.getString("billing_postal_code");
                billingState = details.getString("billing_state");
                transitionDesc = details.getString("description");

                // A positive previous_dues value shows the footer row; 150 is shown as "Rs. 150.0"
                // because joining a float to a string keeps one decimal.
                previousDue = Float.parseFloat(details.getString("previous_dues"));
                if (previousDue > 0) {
                    txtPreAmount.setText("Rs. " + previousDue);
                    layoutPreviousDue.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    layoutPreviousDue.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    txtPreAmount.setText("");
                }

                bills = new ArrayList<>();
                for (int i = 0; i < bill_break_ups.length(); i++) {
                    JSONObject obj = bill_break_ups.getJSONObject(i);
                    bills.add(i, new BillBreakups(obj));
                }
                myAccountAdapter = new PaymentBillBreakUpAdapter(this, bills);
                listViewPayments.setAdapter(myAccountAdapter);
                // Group 0 starts expanded to match preExpandPos, and the collapse listener then
                // keeps it open.
                listViewPayments.expandGroup(0);
                // Runs on every notifyDataSetChanged, including those from BillBreakups.update
                // when checkboxes change, and sums getTotalAmount over checked invoices plus
                // previousDue. Checked bills of 1000 and 200 with previousDue 150 show "Rs.
                // 1350.0".
                myAccountAdapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        totalAmt = 0f;
                        for (int i = 0; i < bills.size(); i++) {
                            if (bills.get(i).isChecked()) {
                                totalAmt += bills.get(i).getTotalAmount();
                            }
                        }

                        totalAmt += previousDue;
                        txtTotalAmount.setText("Rs. " + totalAmt);
                        txtTotalAmt.setText("Bill Breakup Rs. " + totalAmt);
                    }
                });
                // Triggers the observer once so the header shows the starting total, with every
                // bill checked.
                myAccountAdapter.notifyDataSetChanged();
                listViewPayments.setEmptyView(myPagerAdapter.getView(0).findViewById(R.id.empty_view));
            } else {
                listViewPayments.setEmptyView(myPagerAdapter.getView(0).findViewById(R.id.empty_view));
            }
            isLoaded = true;

        } catch (Exception e) {
            e.printStackTrace();
            new MsgDialog(PaymentsActivity.this, getResources().getString(R.string.please_check_network_connection)).show();
        }
        // Runs in every case, including after errors, so empty_list_view is the empty view the
        // list ends with; pull-to-refresh on the history page is then turned off.
        listViewPayments.setEmptyView(((MyPagerAdapter) viewPager.getAdapter()).getView(0).findViewById(R.id.empty_list_view));
        ((MyPagerAdapter) viewPager.getAdapter()).getView(1).findViewById(R.id.swipeLayout).setEnabled(false);
    }


    /**
     * Keeps a fixed list of pre-inflated pages with titles, so init can reach views inside a page
     * through getView before the pager has shown it; instantiateItem adds the stored page rather
     * than inflating a new one.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private List<ViewGroup> pageList = new ArrayList<>();
        private List<String> titleList = new ArrayList<>();

        public void addPage(ViewGroup page, String title) {
            pageList.add(page);
            titleList.add(title);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns each page as its own key, so an identity check matches it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Shifts each page left by its own width times its position before adding it; page 1
            // with width 1080 gets -1080, and page 0 gets 0.
            pageList.get(position).setTranslationX(pageList.get(position).getWidth() * -1 * position);
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        public ViewGroup getView(int position) {
            return pageList.get(position);
        }
    }

    /**
     * Fetches the due list for the stored user id and getRwaid value only while isLoaded is false.
     * The response, which may be null, goes to initPaymentDueTab, and that method sets isLoaded on
     * success.
     */
    private void makeJSONObjectRequest() {
        if (!isLoaded) {
            String url = Api.API_PAYMENT(AppPreference.getInstance(this).getUserId(), AppPreference.getInstance(this).getRwaid());

            AppController.getInstance().getJsonObjectDataFromAPI(this, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        Log.d("Response=", response.toString());
                    }
                    initPaymentDueTab(response);
                }
            }, getString(R.string.loading));
        }
    }

    private void setPaymentHistoryTab() {
        // isHistoryLoaded is set after every response, whether or not initHistoryTab parsed it.
        if (!isHistoryLoaded) {
            String url = Api.API_PAYMENT_HISTORY(AppPreference.getInstance(this).getUserId(), AppPreference.getInstance(this).getRwaid());

            AppController.getInstance().getJsonObjectDataFromAPI(this, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    initHistoryTab(response);
                    isHistoryLoaded = true;
                }
            }, getString(R.string.loading));
        }
    }

    /**
     * One line of an invoice breakdown: an amount with a label and a checked flag that starts
     * true. billId and accruedInterest are filled only in the copies kept for sending.
     */
    public class Bill {
        String billId, name;
        float amount = 0f, accruedInterest = 0f;
        boolean checked = true;

        public Bill(String billId, String name, float amount, float acc) {
            this.billId = billId;
            this.name = name;
            this.amount = amount;
            this.accruedInterest = acc;
        }

        public float getAcc_int() {
            return accruedInterest;
        }

        public void setAcc_int(float acc_int) {
            this.accruedInterest = acc_int;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public String getBillId() {
            return billId;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Builds one invoice from its JSON: one line for the invoice amount and, when accrued interest
     * is positive, a second line for it. A separate single-entry list carries the combined amount
     * for sending. update recomputes the selected total and the flags whenever line selections
     * change.
     */
    public class BillBreakups {
        private ArrayList<Bill> billItems = new ArrayList<>();
        private ArrayList<Bill> billItemsToSend = new ArrayList<>();
        private String invoice_number, invoice_date, invoice_id, billUrl;
        private float totalAmount;
        private boolean isChecked = true, isAllChecked;

        public BillBreakups(JSONObject invoice) {
            try {
                invoice_number = invoice.getString("invoice_number");
                invoice_date = invoice.getString("invoice_display_date");
                invoice_id = invoice.getString("invoice_id");

                billUrl = invoice.getString("bill_url");

                // Amounts arrive as strings; a non-numeric value throws NumberFormatException out
                // of the constructor.
                float amount = Float.parseFloat(invoice.getString("invoice_amount"));
                float acc_int = Float.parseFloat(invoice.getString("accrued_interest"));
                Float totalWithInterest = amount;
                String acc_name = invoice.getString("accrued_interest_name");

                billItems.add(0, new Bill("", "Invoice Amount", amount, 0));
                // Amount 1000 with interest 50 gives lines of 1000 and 50 and a send entry of
                // 1050; interest 0 gives one line and a send entry of 1000.
                if (acc_int > 0) {
                    billItems.add(1, new Bill("", acc_name, acc_int, 0));
                    totalWithInterest += acc_int;
                }

                billItemsToSend.add(0, new Bill(invoice_id, "Invoice Amount", totalWithInterest, acc_int));

                // Sets totalAmount and the flags so the invoice starts fully selected.
                update();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Sums every line whether checked or not; getTotalAmount counts only the checked lines.
         */
        public float getAllTotal() {
            float total = 0f;
            for (int i = 0; i < billItems.size(); i++) {
                total += billItems.get(i).getAmount();
            }
            return total;
        }

        public String getBillUrl() {
            return billUrl;
        }

        public ArrayList<Bill> getBills() {
            return billItems;
        }

        public ArrayList<Bill> getBills_data_send() {
            return billItemsToSend;
        }

        public String getInvoice_date() {
            return invoice_date;
        }

        public String getInvoice_id() {
            return invoice_id;
        }

        public String getInvoice_number() {
            return invoice_number;
        }

        public float getTotalAmount() {
            return totalAmount;
        }

        public boolean isAllChecked() {
            return isAllChecked;
        }

        public boolean isChecked() {
            return isChecked;
        }

        /**
         * Checks or unchecks every line, then update recomputes the totals and notifies the
         * adapter.
         */
        public void setSelection(boolean flag) {
            for (int i = 0; i < billItems.size(); i++) {
                billItems.get(i).setChecked(flag);
            }
            update();
        }

        /**
         * Sums the checked lines into totalAmount. isAllChecked stays true only if no line is
         * unchecked, and isChecked follows whether the selected total is nonzero. Lines of 1000
         * checked and 50 unchecked give 1000, isAllChecked false and isChecked true.
         */
        public void update() {
            this.totalAmount = 0;
            isAllChecked = true;
            for (int i = 0; i < billItems.size(); i++) {
                if (billItems.get(i).isChecked()) {
                    totalAmount += billItems.get(i).getAmount();
                } else {
                    isAllChecked = false;
                }
            }
            // A selection that totals zero counts as unchecked, so callEbsKit leaves this
            // invoice's id out of the paid invoices.
            if (totalAmount == 0) {
                isChecked = false;
            } else {
                isChecked = true;
            }
            // Notifying the adapter triggers the observer from initPaymentDueTab, which refreshes
            // the header total.
            if (myAccountAdapter != null) {
                myAccountAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the payment summary table from the latest result fields as five label-colon-value
     * rows, then hides the invoice list and shows the result panel. The status row shows
     * Response_status, which is either Failed or the gateway ResponseMessage, not the raw
     * PaymentStatus.
     */
    public void TranssactionView() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_payment);

        // Cleared first because an authorized payment draws the table twice and each new result
        // draws it again.
        tl.removeAllViews();

        // Labels and values pair up by index, so both lists must keep the same order and length.
        List data_1 = new ArrayList();
        data_1.add("Payment Id");
        data_1.add("Amount");
        data_1.add("Date Created");
        data_1.add("Payment Status");
        data_1.add("Payment Mode");

        List data_2 = new ArrayList();
        data_2.add(responsePaymentId);
        data_2.add(responseAmount);
        data_2.add(responseDateCreated);
        data_2.add(Response_status);
        data_2.add(responsePaymentMode);

        for (int i = 0; i < data_1.size(); i++) {

            // label, separator and bold value in one row
            TableRow row = new TableRow(this);
            TextView label = new TextView(this);
            TextView separator = new TextView(this);
            TextView value = new TextView(this);
            label.setTextColor(ContextCompat.getColor(this, R.color.grayBg));
            separator.setTextColor(ContextCompat.getColor(this, R.color.grayBg));
            value.setTextColor(ContextCompat.getColor(this, R.color.grayBg));
            label.setText((CharSequence) data_1.get(i));
            separator.setText(":  ");
            value.setText((CharSequence) data_2.get(i));
            // Keeps the current typeface and only adds bold.
            value.setTypeface(value.getTypeface(), Typeface.BOLD);
            row.addView(label);
            row.addView(separator);
            row.addView(value);

            tl.addView(row);
        }

        listViewPayments.setVisibility(View.GONE);
        paymentResultLayout.setVisibility(View.VISIBLE);


    }
}
