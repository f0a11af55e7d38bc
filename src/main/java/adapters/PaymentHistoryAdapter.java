/*
 * Turns a list of payment JSON objects into rows showing community, receipt number, invoice month,
 * payment date and amount paid. Each row has a button that opens a dialog to download the bill and
 * the receipt as PDFs. The constructor parses each object once into a Data record, and rows read
 * only those records, so getCount follows the parsed list rather than the list given to the
 * superclass.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branodex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentReceiptDownloadDialog;

import utils.AppPreference;

/**
 * PaymentHistoryAdapter
 */
public class PaymentHistoryAdapter extends ArrayAdapter<JSONObject> implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	private static int REQUEST_CODE = 123;
	
	private Context context;
	/**
	 * Parsed records; shorter than the list passed to super when some objects lack keys.
	 */
	private ArrayList<Data> data;
	
	class Data {
		/**
		 * Fields copied as strings from the JSON keys read in the constructor.
		 */
		String communityName, amount, voucherDate, invoiceMonth, invoiceNo, dueDate, voucherNo, receiptUrl, billUrl;
	}
	
	public PaymentHistoryAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, R.layout.payment_history_view, list);
		this.context = context;
		this.data = new ArrayList<Data>();
		
		// Rows that miss any required key are skipped, and the remaining rows are appended in order.
		for (int i = 0; i < list.size(); i++) {
			try {
				JSONObject json  = list.get(i);
				Data data = new Data();
				
				// getString throws JSONException on a missing key, so the first absent key of
				// these eight drops the whole object.
				data.communityName = json.getString("community_name");
				data.voucherDate = json.getString("voucher_date");
				data.invoiceMonth = json.getString("invoice_month");
				data.invoiceNo = json.getString("invoice_no");
				data.voucherNo = json.getString("voucher_no");				
				data.amount = json.getString("amount_paid");
				data.receiptUrl = json.getString("receipt_url");
				data.billUrl = json.getString("bill_url");
				
				this.data.add(data);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}
	
	@Override
	public int getCount() {
		// Counts parsed records, so each position indexes data and not the raw JSON list.
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			convertView = inflator.inflate(R.layout.payment_history_cell, parent, false);
			
			holder = new ViewHolder();
			
			holder.downloadButton = (TextView) convertView.findViewById(R.id.btnDwn);
			holder.communityNameView = (TextView) convertView.findViewById(R.id.txtCName);
			holder.invoiceDateView = (TextView) convertView.findViewById(R.id.invoiceDate);
			holder.addressView = (TextView) convertView.findViewById(R.id.txtAdd);
			holder.myNameView = (TextView) convertView.findViewById(R.id.txtMyName);
			holder.dueDateView = (TextView) convertView.findViewById(R.id.paymentDueDate);
			holder.amountView = (TextView) convertView.findViewById(R.id.txtAmount);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Data data = this.data.get(position);
		
		holder.communityNameView.setText(data.communityName);
		holder.myNameView.setText("Receipt No: "+ data.voucherNo);
		holder.addressView.setText("Invoice Month: " + data.invoiceMonth);
		
		// Converts voucher_date from year-month-day to day/month/year for display.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat fmtOut = new SimpleDateFormat("dd/MM/yyyy");
		
		Date invoiceDate = null;
		try {
			invoiceDate = fmt.parse(data.voucherDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// If parsing failed, invoiceDate is still null at this point and the raw voucher_date is shown.
		String invoiceDateStr = invoiceDate != null ? fmtOut.format(invoiceDate) : data.voucherDate;
		
		holder.invoiceDateView.setText("Payment Date: " + invoiceDateStr);
		// The due date row is hidden in every row.
		holder.dueDateView.setVisibility(View.GONE);
		holder.dueDateView.setText("Payment Due Date: " + data.dueDate);
		holder.amountView.setText("Rs. " + data.amount);
		
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts the event first, then builds the download dialog.
				AppController.getInstance().postEvent("Payment_History", "Clicked", "Download Receipt");
				// Builds each file name from getRwaName, "_Bill_" or "_Receipt_", and the invoice
				// number with every "/" turned into "-", so invoice "A/7" gives a name ending
				// "_Bill_A-7.pdf" and no slash reads as a folder separator.
				PaymentReceiptDownloadDialog alert = new PaymentReceiptDownloadDialog(context, data.billUrl, data.receiptUrl,
						AppPreference.getInstance(context).getRwaName() + "_Bill_" + data.invoiceNo.replaceAll("/", "-") + ".pdf",
						AppPreference.getInstance(context).getRwaName() + "_Receipt_" + data.invoiceNo.replaceAll("/", "-") + ".pdf");

				alert.show();
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView downloadButton, communityNameView, invoiceDateView, addressView, myNameView, dueDateView, amountView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}
}
