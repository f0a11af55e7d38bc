/*
 * Lists bills with a name, an amount and a check box image, and toggles a bill's checked flag when
 * its row is tapped. Row views are recycled through a ViewHolder kept in the view's tag. The
 * checked state lives on each Bill object, not in the view, so it survives recycling.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

import payment.PaymentsActivity;

/**
 * PaymentAdapter
 */
public class PaymentAdapter extends ArrayAdapter<PaymentsActivity.Bill> {
	
	private Context context;
	private ArrayList<PaymentsActivity.Bill> data;
	
	public PaymentAdapter(Context context, ArrayList<PaymentsActivity.Bill> data) {
		super(context, R.layout.my_account_view, data);
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			// Casts the context to Activity to get the inflater, so the adapter must be built with
			// an Activity.
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			convertView = inflator.inflate(R.layout.bill_breakup_cell, parent, false);
			
			holder = new ViewHolder();
			
			holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
			holder.amountView = (TextView) convertView.findViewById(R.id.txtAmount);
			holder.checkBoxView = (ImageView) convertView.findViewById(R.id.imgCheckBOx); 
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final PaymentsActivity.Bill data = this.data.get(position);
		
		holder.nameView.setText(data.getName());
		// The amount is shown after a "Rs. " prefix, so an amount of 1500 reads "Rs. 1500".
		holder.amountView.setText("Rs. " + data.getAmount());
		
		if (data.isChecked()) {
			holder.checkBoxView.setImageResource(R.drawable.active_check_box);
		} else {
			holder.checkBoxView.setImageResource(R.drawable.check_box);
		}
		
		// A fresh listener is set on each bind because a recycled view shows a different Bill each
		// time.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag on the Bill, then notifyDataSetChanged rebinds the rows so the
				// check box image matches the new state.
				data.setChecked(!data.isChecked());
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameView, amountView;
		ImageView checkBoxView;
	}
}
