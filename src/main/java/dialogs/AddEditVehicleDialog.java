/*
 * Shows a form for a vehicle's number, registration name and wheeler type. In edit mode the form
 * starts filled from the given row. Save checks both fields, builds an add or edit URL, and sends
 * it through AppController. The reply then decides the outcome: a network message, the listener
 * plus closing, or the server's error text with the form left open.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

/**
 * Form to add a vehicle to My vehicles, or to edit one. Nothing is sent until the vehicle number
 * and the registration name pass their checks. On success the server's copy of the vehicle goes
 * to the Listener and the dialog closes.
 */
public class AddEditVehicleDialog extends Dialog implements View.OnClickListener {
    public interface Listener {
        void done(JSONObject vehicle);
    }

    private final Context context;
    private final boolean isEdit;
    private final JSONObject vehicle;
    private final Listener listener;
    private final EditText edtVehicleNumber;
    private final EditText edtRegistrationName;
    private final RadioButton rbtTwoWheeler;

    /**
     * vehicle is the row being edited, with the keys of the vehicle list; it is null when adding.
     */
    public AddEditVehicleDialog(Context context, boolean isEdit, JSONObject vehicle, Listener listener) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.add_edit_vehicle_layout);
        // The layout is set after setContentView so the card spans the full width and its height
        // follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        this.isEdit = isEdit;
        this.vehicle = vehicle;
        this.listener = listener;

        ((TextView) findViewById(R.id.txtTitle)).setText(isEdit ? R.string.edit_vehicle : R.string.add_vehicle);
        edtVehicleNumber = (EditText) findViewById(R.id.edtVehicleNumber);
        edtRegistrationName = (EditText) findViewById(R.id.edtRegistrationName);
        rbtTwoWheeler = (RadioButton) findViewById(R.id.rbtTwoWheeler);
        if (isEdit) {
            try {
                // Any missing key throws, and the catch then leaves the fields filled only up to
                // that key.
                edtVehicleNumber.setText(vehicle.getString("vehicle_number"));
                edtRegistrationName.setText(vehicle.getString("register_name"));
                // As in the list, only "1" is a two wheeler.
                if (vehicle.getString("vehicle_type").compareToIgnoreCase("1") == 0) {
                    rbtTwoWheeler.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    private void save() {
        // Both fields are checked, so each one shows its own error.
        boolean isValid = Validation.isValidVehicleNumber(edtVehicleNumber, true);
        // Calling isValidRegistrationName before && isValid keeps it from being skipped when the
        // number has already failed.
        isValid = Validation.isValidRegistrationName(edtRegistrationName, true) && isValid;
        if (!isValid) {
            return;
        }
        // The number is trimmed and upper-cased before sending, so " ab12 " goes out as "AB12".
        // The name is only trimmed.
        String vehicleNumber = edtVehicleNumber.getText().toString().trim().toUpperCase();
        String registerName = edtRegistrationName.getText().toString().trim();
        // This is the reverse of the reading in the constructor: "1" when two wheeler is checked,
        // "2" for anything else.
        String vehicleType = rbtTwoWheeler.isChecked() ? "1" : "2";
        AppPreference preference = AppPreference.getInstance(context);
        String url;
        try {
            // Edit names the row by its vehicle_id and sends no RWA id, while add sends the user's
            // RWA id. A row without vehicle_id throws, and save returns without a request.
            url = isEdit ? Api.API_MY_VEHICLE_EDIT(preference.getUserId(), vehicle.getString("vehicle_id"), vehicleNumber, registerName, vehicleType)
                    : Api.API_MY_VEHICLE_ADD(preference.getUserId(), preference.getRwaid(), vehicleNumber, registerName, vehicleType);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // With a null reply, or an error other than "success" (in any case), the
                    // dialog stays open so the user can correct the form. A malformed reply only
                    // logs, and the dialog stays open.
                    if (response == null) {
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    } else if (response.getString("error").compareToIgnoreCase("success") == 0) {
                        if (listener != null) {
                            listener.done(response.getJSONObject("vehicle"));
                        }
                        dismiss();
                    } else {
                        new MsgDialog(context, response.getString("error_msg")).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, context.getString(R.string.please_wait));
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden on every close that goes through dismiss: after a save, on
        // cancel, and when the dialog is cancelled.
        Utils.hideKeyboard(context);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Every click other than save is treated as cancel.
        if (view.getId() == R.id.btnSave) {
            save();
        } else {
            dismiss();
        }
    }
}
