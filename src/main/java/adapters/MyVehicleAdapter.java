/*
 * Lists the user's vehicles from JSONObjects in alternating row colours, each row with edit and
 * delete icons. The adapter is the click listener for both icons and finds the item through the
 * position stored in the icon's tag. Delete asks for confirmation, calls the server and removes
 * the item on success; edit opens a dialog and swaps in the object it returns.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.AddEditVehicleDialog;
import dialogs.ConfirmationDialog;
import dialogs.MsgDialog;

import java.util.ArrayList;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;

public class MyVehicleAdapter extends ArrayAdapter<JSONObject> implements View.OnClickListener{

    /**
     * Same list the base adapter holds, so remove() in the delete flow and set() in the edit flow
     * both change what getView reads.
     */
    private ArrayList<JSONObject> data;

    private Context context;

    /// we follow a design pattern known as View holder to improve the performance of list view
    static class ViewHolder {
        TextView vehicleNumber;
        TextView registerName;
        TextView vehicleType;
        ImageView editButton;
        ImageView deleteButton;
    }

    public MyVehicleAdapter(Context context, ArrayList<JSONObject> data) {
        super(context, R.layout.my_vehicle_view, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolder viewHolder;
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.my_vehicle_view, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.vehicleNumber = (TextView) row.findViewById(R.id.txtVNo);
            viewHolder.registerName = (TextView) row.findViewById(R.id.txtRegName);
            viewHolder.vehicleType = (TextView) row.findViewById(R.id.txtWeeler);
            viewHolder.editButton = (ImageView) row.findViewById(R.id.btnEdit);
            viewHolder.deleteButton = (ImageView) row.findViewById(R.id.btnDel);

            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        JSONObject vehicle = data.get(position);
        try {
            // Even positions are white and odd ones light grey, giving stripes that stay in place
            // when rows are recycled.
            if (position % 2 == 0) {
                row.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            } else {
                row.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            }

            viewHolder.vehicleNumber.setText(vehicle.getString("vehicle_number").toUpperCase());
            viewHolder.registerName.setText(vehicle.getString("register_name").toUpperCase());
            // Only a type of exactly "1" reads as two-wheeler; any other value, including a
            // missing one that throws before this, does not.
            viewHolder.vehicleType.setText(vehicle.getString("vehicle_type").compareToIgnoreCase("1") == 0 ? "TWO WHEELER" : "FOUR WHEELER");
            // The row position is stored on each icon so the shared onClick can find which item
            // was tapped.
            viewHolder.deleteButton.setTag(position);
            viewHolder.editButton.setTag(position);
            viewHolder.editButton.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            viewHolder.deleteButton.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            viewHolder.editButton.setOnClickListener(this);
            viewHolder.deleteButton.setOnClickListener(this);
        } catch (Exception exe) {
            Utils.showToast(context, "Error : " + exe.getMessage());
        }
        return row;
    }

    @Override
    public void onClick(final View v) {

        // Both icons use this adapter as their listener, so the view id decides which action runs.
        switch (v.getId()) {
            case R.id.btnDel:
                new ConfirmationDialog(context, new ConfirmationDialog.ActionListener() {
                    @Override
                    public void yes() {
                        try {
                            // The position is read from the tag only when the user confirms, then
                            // used to fetch the item that the request will delete.
                            Integer index = Integer.parseInt(v.getTag().toString());
                            final JSONObject vehicle = data.get(index);
                            String url = Api.API_MY_VEHICLE_DELETE(vehicle.getString("vehicle_id"));
                            AppController.getInstance().getJsonObjectDataFromAPI(
                                    url,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                String status = response.getString("error");
                                                // Only a "success" value in "error" removes the row
                                                // and shows the server's message; any other reply
                                                // changes nothing.
                                                if(status.compareToIgnoreCase("success") == 0) {
                                                    remove(vehicle);
                                                    new MsgDialog(context, response.getString("error_msg")).show();
                                                }
                                            } catch (Exception exe) {
                                            }
                                        }
                                    },
                                    context.getString(R.string.please_wait)
                            );
                        } catch (Exception exe) {}
                    }

                    @Override
                    public void no() {

                    }
                }, "REMOVE THIS VEHICLE?").show();
               break;
            case R.id.btnEdit:
                // Captured as final so the dialog callback writes the edited object back to the
                // same position.
                final Integer position = Integer.parseInt(v.getTag().toString());
                JSONObject vehicle = data.get(position);
                new AddEditVehicleDialog(context, true, vehicle, new AddEditVehicleDialog.Listener() {
                    @Override
                    public void done(JSONObject ob) {
                        data.set(position, ob);
                        // Invalidates instead of only notifying a change, which makes the list
                        // rebuild its rows from the updated data.
                        notifyDataSetInvalidated();
                    }
                }).show();
                break;
        }
    }
}
