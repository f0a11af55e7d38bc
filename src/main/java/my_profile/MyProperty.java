/*
 * Builds and fills the property page: a list of pending property verifications, the user's family
 * members, and buttons to add a property or a member. The data comes from the property API through
 * AppController. show() fetches it only until a response parses fully, while swipe-to-refresh,
 * completed add dialogs and successful member deletions call reload(). Both paths end in init(),
 * which rebuilds the two lists from the JSON. init() also stores the property id, street name and
 * relations that addMember() later passes to AddMemberDialog.
 */
package my_profile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import dialogs.ImageViewerDialog;
import dialogs.MsgDialog;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MyProperty implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    /**
     * Its first child is kept across loads, and member rows are appended after it.
     */
    private LinearLayout layoutMembers;
    private LinearLayout layoutPendingApproval;
    private View parentView;
    /**
     * Set from the last parsed response; addMember() requires it to be non-empty.
     */
    private String default_property_id;
    private String streetname;
    private JSONArray propertyList;
    /**
     * Passed unchanged to AddMemberDialog.
     */
    private JSONArray relations;
    /**
     * Becomes true only after init() parses a whole response without a JSONException; show()
     * fetches only while it is false.
     */
    private boolean isLoaded = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Inflates the page without a parent, so it gets layout params only when the pager adds it.
     * When AppPreference does not allow adding members, the add-member button is hidden and never
     * gets a listener.
     */
    public MyProperty(Context context) {
        this.context = context;
        parentView = LayoutInflater.from(context).inflate(R.layout.my_property_layout, null);
        layoutPendingApproval = (LinearLayout) parentView.findViewById(R.id.layoutPendingApproval);
        layoutMembers = (LinearLayout) parentView.findViewById(R.id.layoutMembers);
        layoutInflater = LayoutInflater.from(context);
        View btnAdd = parentView.findViewById(R.id.btnAddMember);
        parentView.findViewById(R.id.btnAddProperty).setOnClickListener(this);
        if(AppPreference.getInstance(context).isAllowedToAddMembers())
            btnAdd.setOnClickListener(this);
        else
            btnAdd.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always refetches, whatever isLoaded holds.
                reload();
            }
        });

        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.spidey_reload_color_list));
    }

    /**
     * Renders one API response. It stops the refresh spinner first, so the spinner also stops on a
     * null response or a parse failure. The get calls throw JSONException on a missing or mistyped
     * key, and the catch only prints the trace. Views already changed stay as they are, and
     * isLoaded is left unchanged.
     */
    private void init(JSONObject jsonObject) {

        //reload completed
        swipeRefreshLayout.setRefreshing(false);

        // A null response is treated as a network failure: both sections are hidden and a message
        // dialog is shown.
        if(jsonObject == null) {

            layoutPendingApproval.setVisibility(View.GONE);
            layoutMembers.setVisibility(View.GONE);
            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();

        } else {

            try {

                // These five top-level keys are all read before any view is changed, so a missing
                // one here aborts with the lists untouched, though fields read earlier in this
                // block may already be replaced.
                propertyList = jsonObject.getJSONArray("approvedrwalist");
                relations = jsonObject.getJSONArray("relations");
                JSONArray verificationList = jsonObject.getJSONArray("myverification");

                default_property_id = jsonObject.getString("default_property_id");
                streetname = jsonObject.getString("streetname");

                //add property verification layout
                if(verificationList.length() > 0) {

                    // The pending section is cleared and rebuilt in full on each load, unlike the
                    // members section, which keeps its first child.
                    layoutPendingApproval.setVisibility(View.VISIBLE);
                    layoutPendingApproval.removeAllViews();
                    for(int i = 0 ; i < verificationList.length(); i++) {

                        JSONObject verificationData = verificationList.getJSONObject(i);
                        // Each card is inflated without a parent; its layout params are supplied
                        // when it is added to layoutPendingApproval at the end of the loop.
                        ViewGroup property = (ViewGroup)layoutInflater.inflate(R.layout.verification_status_layout, null);
                        String rwaName = verificationData.getString("rwaname");
                        int rwaStatus = verificationData.getInt("rwauserstatus");
                        TextView txtName = (TextView) property.findViewById(R.id.txtName);
                        // Status codes 0 to 3 each set a heading and a name colour; any other
                        // value leaves the card's layout defaults.
                        if(rwaStatus == 0) {
                            ((TextView) property.findViewById(R.id.txtApprovelHeading)).setText("AWAITING APPROVAL");
                            txtName.setBackgroundColor(ContextCompat.getColor(context, R.color.slider_panel_bg));
                        }
                        else if(rwaStatus == 1) {
                            ((TextView) property.findViewById(R.id.txtApprovelHeading)).setText("APPROVED");
                            txtName.setBackgroundColor(ContextCompat.getColor(context, R.color.group_bg));
                        }
                        else if(rwaStatus == 2) {
                            ((TextView) property.findViewById(R.id.txtApprovelHeading)).setText("BLOCKED");
                            txtName.setBackgroundColor(ContextCompat.getColor(context, R.color.verivication_red));
                        }
                        else if(rwaStatus == 3) {
                            ((TextView) property.findViewById(R.id.txtApprovelHeading)).setText("DENIED");
                            txtName.setBackgroundColor(ContextCompat.getColor(context, R.color.verivication_red));
                        }

                        txtName.setText(rwaName);
                        String val = verificationData.getString("houseno");
                        // Each detail row is added only when its field is non-empty. The house
                        // number row shows text and hides the attachment icon, while the document
                        // rows below hide the text and show the image.
                        if(val.length() > 0) {
                            View row = layoutInflater.inflate(R.layout.verification_detail_row, null);
                            ((TextView) row.findViewById(R.id.txtHeading)).setText("House No.");
                            ((TextView) row.findViewById(R.id.txtData)).setText(val);
                            row.findViewById(R.id.imgAtachFile).setVisibility(View.GONE);
                            property.addView(row);
                        }
                        final String policeVerification = verificationData.getString("policeVerification");
                        if(policeVerification.length() > 0) {
                            final View row = layoutInflater.inflate(R.layout.verification_detail_row, null);
                            ((TextView) row.findViewById(R.id.txtHeading)).setText("Police Verification Document");
                            row.findViewById(R.id.txtData).setVisibility(View.GONE);
                            // Loads the document image through the shared Volley ImageLoader,
                            // scaled to at most 1024 by 1024. Volley can call onResponse more than
                            // once, first with isImmediate true and possibly a null bitmap, then
                            // with the loaded one. Each call sets the image and replaces the click
                            // handler, so the viewer opens the bitmap from the latest call.
                            AppController.getInstance().getImageLoader().get(policeVerification, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    ((ImageView) row.findViewById(R.id.imgAtachFile)).setImageBitmap(response.getBitmap());
                                    row.findViewById(R.id.imgAtachFile).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new ImageViewerDialog(context, response.getBitmap()).show();
                                        }
                                    });
                                }

                                // Load errors are ignored, so the row keeps its layout's default
                                // image and gets no click handler.
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }, 1024, 1024);

                            property.addView(row);
                        }
                        final String rentAgreement = verificationData.getString("rentAgreement");
                        if(rentAgreement.length() > 0) {
                            final View row = layoutInflater.inflate(R.layout.verification_detail_row, null);
                            ((TextView) row.findViewById(R.id.txtHeading)).setText("Rent Agreement Document");
                            row.findViewById(R.id.txtData).setVisibility(View.GONE);
                            // Uses the same load, display and click pattern as the police
                            // verification row, applied to the rent agreement URL.
                            AppController.getInstance().getImageLoader().get(rentAgreement, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    ((ImageView) row.findViewById(R.id.imgAtachFile)).setImageBitmap(response.getBitmap());
                                    row.findViewById(R.id.imgAtachFile).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new ImageViewerDialog(context, response.getBitmap()).show();
                                        }
                                    });
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }, 1024, 1024);

                            property.addView(row);
                        }
                        final String idProof = verificationData.getString("idProof");
                        if(idProof.length() > 0) {
                            final View row = layoutInflater.inflate(R.layout.verification_detail_row, null);
                            ((TextView) row.findViewById(R.id.txtHeading)).setText("ID Proof Document");
                            row.findViewById(R.id.txtData).setVisibility(View.GONE);
                            AppController.getInstance().getImageLoader().get(idProof, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    ((ImageView) row.findViewById(R.id.imgAtachFile)).setImageBitmap(response.getBitmap());
                                    row.findViewById(R.id.imgAtachFile).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            new ImageViewerDialog(context, response.getBitmap()).show();
                                        }
                                    });
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }, 1024, 1024);

                            property.addView(row);
                        }
                        final String electricityBill = verificationData.getString("electricityBill");
                        if(electricityBill.length() > 0) {
                            final View row = layoutInflater.inflate(R.layout.verification_detail_row, null);
                            ((TextView) row.findViewById(R.id.txtHeading)).setText("Electricity Bill Document");
                            row.findViewById(R.id.txtData).setVisibility(View.GONE);
                            AppController.getInstance().getImageLoader().get(electricityBill, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    ((ImageView) row.findViewById(R.id.imgAtachFile)).setImageBitmap(response.getBitmap());
                                    row.findViewById(R.id.imgAtachFile).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            new ImageViewerDialog(context, response.getBitmap()).show();
                                        }
                                    });
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }, 1024, 1024);

                            property.addView(row);
                        }



                        // Every card after the first gets a 10dp top margin; with three cards, for
                        // example, there are gaps above the second and third only.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if(i > 0)
                            params.topMargin = Utils.dpToPx(10);
                        layoutPendingApproval.addView(property, params);
                    }
                }
                else
                    layoutPendingApproval.setVisibility(View.GONE);

                //add members layout
                JSONArray jsonArray = jsonObject.getJSONArray("myfamilyMembers");
                // myfamilyMembers is read only after the pending section has been rebuilt, so if
                // this key is missing the new pending cards stay while the member rows are left as
                // before.
                if(jsonArray.length() > 0) {

                    layoutMembers.setVisibility(View.VISIBLE);

                    // Only the rows after child 0 are removed; with five children, for example,
                    // removeViews(1, 4) leaves just the first.
                    if(layoutMembers.getChildCount() > 1)
                        layoutMembers.removeViews(1, layoutMembers.getChildCount() - 1);

                    for(int i = 0; i < jsonArray.length(); i++) {

                        // All eight fields are required. A missing one throws partway through the
                        // loop, which keeps the rows already added for earlier members and leaves
                        // isLoaded false.
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.getString("displayname");
                        String email = obj.getString("email");
                        String mobile = obj.getString("mobile");
                        String relation = obj.getString("profile_relation");
                        String rwaName = obj.getString("rwaname");
                        String hNo = obj.getString("houseno");
                        // These are final so the delete handler below captures the ids of this
                        // row.
                        final String rwaId = obj.getString("rwa_id");
                        final String memberId = obj.getString("id");

                        final View row = layoutInflater.inflate(R.layout.family_member_layout, null);
                        View btnDelete = row.findViewById(R.id.btnDelete);
                        ((ImageView)btnDelete).setColorFilter(ContextCompat.getColor(context, R.color.grayBg));
                        ((TextView)row.findViewById(R.id.txtName)).setText(name);
                        ((TextView)row.findViewById(R.id.txtMobile)).setText(mobile);
                        ((TextView)row.findViewById(R.id.txtEmail)).setText(email);
                        ((TextView)row.findViewById(R.id.txtRelation)).setText(relation);
                        ((TextView)row.findViewById(R.id.txtComunity)).setText(rwaName);
                        ((TextView)row.findViewById(R.id.txtHouseNumber)).setText(hNo);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A tap sends the delete request at once, with the please-wait
                                // text passed as the progress message.
                                String url = Api.API_DELETE_MEMBER(rwaId, memberId);
                                AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {

                                        if(jsonObject == null) {

                                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();

                                        } else {

                                            try {

                                                // The server signals success through an error field
                                                // equal to success, compared ignoring case. Only
                                                // then is the page reloaded, so a failed delete
                                                // keeps the row. Either branch shows the server's
                                                // message, and a missing message key is caught and
                                                // only printed.
                                                if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {

                                                    reload();
                                                    new MsgDialog(context, jsonObject.getString("success_msg")).show();
                                                }
                                                else {

                                                    new MsgDialog(context, jsonObject.getString("error_msg")).show();
                                                }

                                            } catch (Exception e) {

                                                e.printStackTrace();

                                            }
                                        }
                                    }

                                }, context.getString(R.string.please_wait));
                            }
                        });
                        layoutMembers.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                else
                    layoutMembers.setVisibility(View.GONE);

                isLoaded = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the same data as show(), but ignores isLoaded and passes null instead of a progress
     * text. Swipe refresh, both add dialogs and member deletion call it.
     */
    private void reload() {

        String url = Api.API_MY_PROPERTY(AppPreference.getInstance(context).getUserId());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                init(response);
            }
        }, null);
    }

    public void addMember() {

        // Does nothing, with no message, when no property id has been loaded yet or the server
        // sent an empty one, so a tap before the first successful load has no effect.
        if(default_property_id != null && default_property_id.length() > 0) {

            // The rwa id comes from AppPreference, while the property id, street name and
            // relations come from the last response. Completion reloads the page, and failures are
            // ignored.
            new AddMemberDialog(context, relations, default_property_id, AppPreference.getInstance(context).getRwaid(), streetname, new TaskListener() {
                @Override
                public void done(String... progress) {
                    reload();
                }

                @Override
                public void fail(String error) {
                }
            }).show();
        }
    }

    public void addProperty() {

        // Unlike addMember(), this needs no loaded data; only a completed dialog triggers a
        // reload.
        new AddPropertyDialog(context, new TaskListener() {
            @Override
            public void done(String... progress) {
                reload();
            }

            @Override
            public void fail(String error) {
            }
        }).show();
    }

    /**
     * Used as the page root by MyProfileDialog's adapter; the cast relies on my_property_layout
     * having a ViewGroup as its root.
     */
    public ViewGroup getParentView() {
        return (ViewGroup)parentView;
    }

    @Override
    public void onClick(View v) {

        // Only the two add buttons route here, and the add-member id arrives only when the
        // constructor attached its listener.
        switch(v.getId())
        {
            case R.id.btnAddMember:
                addMember();
                break;
            case R.id.btnAddProperty:
                addProperty();
                break;
        }
    }

    public final static int PICK_ID_PROOF_FILE = 333;
    public final static int PICK_POLICE_VERIFICATION_FILE = 222;
    public final static int PICK_RENT_AGREEMENT_FILE = 555;
    public final static int PICK_ELECTRICITY_BILL_FILE = 444;
    private Context context;

    /**
     * Called each time the property tab is selected. The fetch repeats only until a response has
     * parsed fully, so a null or failed response makes the next selection try again. After a
     * success, later selections reuse the rendered views.
     */
    public void show()
    {
        if(!isLoaded) {
            String url = Api.API_MY_PROPERTY(AppPreference.getInstance(context).getUserId());
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    init(response);
                }
            }, context.getString(R.string.loading));
        }
    }
}
