/*
 * Dialog offering two downloads, the bill or the receipt, each a URL paired with a file name.
 * Tapping either logs a Payment_History event through AppController, passes the URL and name to
 * DownloadAndOpenFile and then dismisses the dialog; the cross only dismisses.
 */
package payment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.branodex.R;

import model.AppController;

import utils.DownloadAndOpenFile;

public class PaymentReceiptDownloadDialog extends Dialog implements
		View.OnClickListener {

	private String receiptUrl;
	private String receiptFileName;
	private String billUrl;
	private String billFileName;
	private Context context;

	/**
	 * Argument order is bill URL, receipt URL, bill file name, receipt file name, which is not
	 * grouped by pair, so callers must follow it exactly.
	 */
	public PaymentReceiptDownloadDialog(Context context, String billURl,
			String receiptUrl, String billFileName,
			String receiptFileName) {
		super(context, R.style.ThemeDialog);
		this.context = context;
		getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
		setContentView(R.layout.payment_receipt_downlode_layout);
		this.receiptUrl = receiptUrl;
		this.receiptFileName = receiptFileName;
		this.billUrl = billURl;
		this.billFileName = billFileName;
		// Phones get full width; tablets get a fixed width read from a dimension resource, with
		// height wrapping the content.
		if (!context.getResources().getBoolean(R.bool.isTablet)) {
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			getWindow()
					.setLayout(
							(int) context.getResources().getDimension(
									com.facebook.R.dimen.abc_config_prefDialogWidth),
							LayoutParams.WRAP_CONTENT);
		}

		findViewById(R.id.btnBill).setOnClickListener(this);
		findViewById(R.id.btnReceipt).setOnClickListener(this);
		findViewById(R.id.btnCross).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnBill) {
			AppController.getInstance().postEvent("Payment_History","Clicked","Download Bill");
			// The bill URL is always paired with the bill file name, and the receipt URL with the
			// receipt file name.
			DownloadAndOpenFile.getInstance(context).startDownload(billUrl,
					billFileName);
			dismiss();
		} else if (v.getId() == R.id.btnCross) {
			dismiss();
		} else if (v.getId() == R.id.btnReceipt) {
			AppController.getInstance().postEvent("Payment_History","Clicked","Download Receipt");
			DownloadAndOpenFile.getInstance(context).startDownload(receiptUrl,
					receiptFileName);
			dismiss();
		}
	}
}
