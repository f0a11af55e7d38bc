/*
 * Slider page showing the current bill. getView inflates its layout and fills the amount and due
 * date from values held by AppController. It then passes the view to the slider base class through
 * bindEventAndShow. update rewrites only the amount, and only once getView has created that text
 * view.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.branodex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.AppController;

public class PaymentBillView extends TextSliderView {

    private TextView txtAmount, txtPaymentDueDate;

    public PaymentBillView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.payment_ad_view, null);
        v.setClickable(true);

        ImageView target = (ImageView) v.findViewById(R.id.imgFack);
        txtAmount = (TextView) v.findViewById(R.id.txtAmount);
        txtPaymentDueDate = (TextView) v.findViewById(R.id.txtPaymentDueDate);

        txtAmount.setText("Rs. " + AppController.getInstance().getBillAmount());

        // The stored date must be year-month-day with dashes and is shown as two-digit
        // day.month.year with dots; an empty or unparsable value leaves the field blank.
        if (!AppController.getInstance().getPayment_due_date().equalsIgnoreCase("")) {
            Date dueDate = null;
            try {
                dueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(AppController.getInstance().getPayment_due_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dueDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dueDate);
                txtPaymentDueDate.setText("Due Date: " + new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH).format(dueDate));
            } else {
                txtPaymentDueDate.setText("");
            }
        } else {
            txtPaymentDueDate.setText("");
        }

        bindEventAndShow(v, target);

        return v;
    }

    /**
     * Before the first getView, txtAmount is null and this call does nothing.
     */
    public void update() {
        if (txtAmount != null) {
            txtAmount.setText("Rs. " + AppController.getInstance().getBillAmount());
        }
    }
}
