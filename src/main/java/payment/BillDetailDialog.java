/*
 * Dialog that lists the bills of one breakup through a child-mode BillBreakupAdapter, with a
 * header checkbox and a total of the checked bills. A DataSetObserver recomputes totalAmount and
 * the header checkbox on every adapter change. toggle reads that total to choose between checking
 * all bills and clearing them all. The cross, done and download buttons each only dismiss.
 */
package payment;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

import payment.PaymentsActivity.Bill;
import payment.PaymentsActivity.BillBreakups;

public class BillDetailDialog extends Dialog {
	float totalAmount;
	private BillBreakupAdapter myAccountAdapter;
	private ImageView imgCheckBox;

	public BillDetailDialog(Context context, final BillBreakups breakup) {
		super(context, R.style.ThemeDialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
		setContentView(R.layout.bill_detail_layout);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		((TextView) findViewById(R.id.txtName)).setText(breakup
				.getInvoice_number());
		imgCheckBox = ((ImageView) findViewById(R.id.imgCheckBOx));

		imgCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(breakup);
			}
		});

		ArrayList<BillBreakups> data = new ArrayList<BillBreakups>();
		data.add(breakup);
		myAccountAdapter = new BillBreakupAdapter(context, data, true);
		((ListView) findViewById(R.id.listView2)).setAdapter(myAccountAdapter);
		myAccountAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				// The total is reset and summed over checked bills. The header starts active and
				// turns unchecked as soon as any bill is unchecked; with amounts 100 and 50 and
				// only the first checked, the total reads 100.0 and the header is unchecked.
				totalAmount = 0;
				ArrayList<Bill> data = breakup.getBills();
				imgCheckBox.setImageResource(R.drawable.active_check_box);
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).isChecked()) {
						totalAmount = totalAmount + data.get(i).getAmount();
					} else {
						imgCheckBox.setImageResource(R.drawable.check_box);
					}
				}

				((TextView) findViewById(R.id.txtAmount)).setText(totalAmount
						+ "");
			}
		});
		// Fires the observer once so the total and header are correct before any tap; the observer
		// must be registered before this call.
		myAccountAdapter.notifyDataSetChanged();

		findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.btnDownloadBill).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	private void toggle(BillBreakups breakup) {
		ArrayList<Bill> data = breakup.getBills();
		for (int i = 0; i < data.size(); i++) {
			// A total of zero (nothing checked) checks every bill; any other total clears them
			// all. For example, a total of 100 clears every bill.
			data.get(i).setChecked(totalAmount == 0);
		}
		myAccountAdapter.notifyDataSetChanged();

	}
}
