/*
 * Expandable list adapter where each group is a BillBreakups and its children are that group's
 * bills plus one extra final row that shows the group's overall total. The group header shows the
 * invoice number and date, the total, and a three-state checkbox: plain when the total is zero,
 * active when every bill is checked, gray otherwise. Tapping the header checkbox calls
 * setSelection on the breakup; this adapter does not call notifyDataSetChanged itself.
 */
package payment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

import payment.PaymentsActivity.Bill;
import payment.PaymentsActivity.BillBreakups;

public class PaymentBillBreakUpAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<BillBreakups> breakups;

    public PaymentBillBreakUpAdapter(Context context, ArrayList<BillBreakups> breakups) {
        this.context = context;
        this.breakups = breakups;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return breakups.get(groupPosition).getBills().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are just positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        View itemView = convertView;
        if (itemView == null) {
            ((Activity) context).getLayoutInflater();
            itemView = LayoutInflater.from(context).inflate(R.layout.bill_breakup_child_cell, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) itemView.findViewById(R.id.txtName);
            holder.txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);
            holder.imgCheckBox = (ImageView) itemView.findViewById(R.id.imgCheckBOx);
            holder.imgDivider = ((ImageView) itemView.findViewById(R.id.imgDivider));
            holder.container = itemView.findViewById(R.id.container);
            holder.totalLayout = itemView.findViewById(R.id.totalLayout);
            holder.txtTotalAmount = ((TextView) itemView.findViewById(R.id.txtTAmount));

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // The divider shows only above the first child of each group.
        if (childPosition == 0) {
            holder.imgDivider.setVisibility(View.VISIBLE);
        } else {
            holder.imgDivider.setVisibility(View.GONE);
        }
        BillBreakups breakup = (BillBreakups) getGroup(groupPosition);

        // the extra last child shows the total of the group
        if (breakup.getBills().size() == childPosition) {

            // With 3 bills, getChildrenCount returns 4, so childPosition 3 reaches this branch.
            holder.totalLayout.setVisibility(View.VISIBLE);
            // The bill container is made INVISIBLE, keeping its space, and the other branch hides
            // totalLayout again, so a recycled cell switches cleanly between the two row types.
            holder.container.setVisibility(View.INVISIBLE);

            holder.txtTotalAmount.setText("Rs. " + breakup.getAllTotal());

        } else {
            holder.container.setVisibility(View.VISIBLE);
            holder.totalLayout.setVisibility(View.GONE);

            Bill bill = (Bill) getChild(groupPosition, childPosition);
            holder.txtName.setText(bill.getName());
            holder.txtAmount.setText("Rs. " + bill.getAmount());

            if (bill.isChecked()) {
                holder.imgCheckBox.setImageResource(R.drawable.active_check_box);
            } else {
                holder.imgCheckBox.setImageResource(R.drawable.check_box);
            }

        }


        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one for the total row, so the result is never below 1.
        return breakups.get(groupPosition).getBills().size() + 1;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return breakups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return breakups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final ViewHolder holder;

        View itemView = convertView;
        if (itemView == null) {
            final LayoutInflater mInflater = LayoutInflater.from(context);
            itemView = mInflater.inflate(R.layout.bill_breakup_header_cell, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) itemView.findViewById(R.id.txtName);
            holder.txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);
            holder.imgCheckBox = (ImageView) itemView.findViewById(R.id.imgCheckBOx);
            holder.imgDivider = ((ImageView) itemView.findViewById(R.id.imgDivider));

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // The header divider is hidden while the group is expanded.
        if (isExpanded || getChildrenCount(groupPosition) == 0) {
            holder.imgDivider.setVisibility(View.GONE);
        } else {
            holder.imgDivider.setVisibility(View.VISIBLE);
        }

        final BillBreakups breakup = (BillBreakups) getGroup(groupPosition);
        holder.txtName.setText(breakup.getInvoice_number() + "\n" + breakup.getInvoice_date());
        holder.txtAmount.setText("Rs. " + breakup.getTotalAmount());

        // The zero-total check comes first, so a group with a zero total shows a plain box even if
        // isAllChecked is true.
        if (breakup.getTotalAmount() == 0) {
            holder.imgCheckBox.setImageResource(R.drawable.check_box);

        } else if (breakup.isAllChecked()) {
            holder.imgCheckBox.setImageResource(R.drawable.active_check_box);

        } else {
            holder.imgCheckBox.setImageResource(R.drawable.active_check_boxgray);
        }

        // The listener is set again on each bind so it refers to the breakup now shown in this
        // recycled view.
        holder.imgCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When all bills are checked the tap clears the selection; otherwise it selects
                // all.
                if (breakup.isAllChecked()) {
                    breakup.setSelection(false);
                } else {
                    breakup.setSelection(true);
                }
            }
        });

        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolder {
        TextView txtName;
        TextView txtAmount, txtTotalAmount;
        ImageView imgCheckBox;
        ImageView imgDivider;
        View container;
        View totalLayout;
    }
}
