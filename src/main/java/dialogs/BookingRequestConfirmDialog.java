/*
 * Confirmation screen that shows the given message under a bookings header in the booking colour.
 * Its buttons call openSlider(), open MyBookingDialog through Controller, show the bookings help,
 * or dismiss this dialog for Back.
 */
package dialogs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.branodex.R;

import model.AppController;
import model.Controller;

public class BookingRequestConfirmDialog extends BaseDialog implements View.OnClickListener {
    /**
     * str is the thank-you text and is shown exactly as passed in.
     */
    public BookingRequestConfirmDialog(Context context, String str) {
        super(context);
        setContentView(R.layout.booking_request_confirmation_layout);
        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.txtGenre)).setText(context.getResources().getString(R.string.bookings));
        findViewById(R.id.txtGenre).setBackgroundColor(ContextCompat.getColor(context, R.color.booking_bg));
        ((TextView) findViewById(R.id.txtThankYouMsg)).setText(str);

        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.btnMyBooking).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; Back closes only this dialog and leaves any dialog beneath it
        // open.
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnBack) {
            dismiss();
        }else if (v.getId() ==R.id.btnMyBooking) {
            Controller.getInstance().showDialog(new MyBookingDialog(context));
        } else if (v.getId() == R.id.btnBack) {
            dismiss();
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.BOOKINGS);
        }
    }

    @Override
    public void show() {
        // Reports the screen view to AppController after the window is shown.
        super.show();
        AppController.getInstance().postScreen("Make Booking Screen");
    }
}
