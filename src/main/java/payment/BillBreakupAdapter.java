/*
 * Row adapter for bill breakups that works in one of two modes, fixed at construction. In group
 * mode each row is a BillBreakups showing its invoice number and total, and a tap opens a
 * BillDetailDialog for it. In child mode the rows are the bills of the first breakup in the list
 * only; a tap flips that bill's checked flag, refreshes the rows and then calls update on the
 * breakup.
 */
package payment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

import payment.PaymentsActivity.Bill;
import payment.PaymentsActivity.BillBreakups;

public class BillBreakupAdapter extends ArrayAdapter<BillBreakups> {

	private Context context;
	private ArrayList<BillBreakups> data;
	private final boolean isChild;


	public BillBreakupAdapter(Context context, ArrayList<BillBreakups> groups, boolean isChild) {
		super(context, R.layout.my_account_view, groups);
		this.context = context;
		this.data = groups;
		this.isChild = isChild;

	}

	@Override
	public int getCount() {
		if (isChild) {
			// Child mode counts the bills of the first breakup, so the list must not be empty; one
			// breakup with 3 bills gives 3 rows.
			return data.get(0).getBills().size();
		} else {
			return super.getCount();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		View itemView = convertView;
		if (itemView == null) {
			final LayoutInflater mInflater = ((Activity) context)
					.getLayoutInflater();
			itemView = mInflater.inflate(R.layout.bill_breakup_cell, parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) itemView.findViewById(R.id.txtName);
			holder.txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);
			holder.imgCheckBox = (ImageView) itemView.findViewById(R.id.imgCheckBOx);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		if (isChild) {
			final Bill bill = data.get(0).getBills().get(position);
			holder.txtName.setText(bill.getName());
			// The amount is joined to the "Rs. " prefix as plain string text, with no formatting.
			holder.txtAmount.setText("Rs. " + bill.getAmount());

			if (bill.isChecked()) {
				holder.imgCheckBox.setImageResource(R.drawable.active_check_box);
			} else {
				holder.imgCheckBox.setImageResource(R.drawable.check_box);
			}
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flip, then notify, which also runs any registered observers such as the
					// total in BillDetailDialog, then update the breakup.
					bill.setChecked(!bill.isChecked());
					notifyDataSetChanged();

					data.get(0).update();
				}
			});
			itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

		} else {
			itemView.setBackgroundColor(ContextCompat.getColor(context,
					R.color.slider_panel_bg));

			final BillBreakups breakup = data.get(position);
			holder.txtName.setText(breakup.getInvoice_number());
			holder.txtAmount.setText("Rs. " + breakup.getTotalAmount());

			if (breakup.isChecked()) {
				holder.imgCheckBox.setImageResource(R.drawable.active_check_box);
			} else {
				holder.imgCheckBox.setImageResource(R.drawable.check_box);
			}

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new dialog is built on each tap, showing the bills of this breakup in
					// child mode.
					BillDetailDialog detailDialog = new BillDetailDialog(
							context, breakup);
					detailDialog.show();
				}
			});
		}
		return itemView;
	}

	static class ViewHolder {
		TextView txtName;
		TextView txtAmount;
		ImageView imgCheckBox;
	}
}
