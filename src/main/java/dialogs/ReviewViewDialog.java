/*
 * Shows one review in full: the rating in the custom rating bar and the comment rendered from HTML
 * in a scrolling text view, closed by a white-tinted cross button on a transparent window.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import views.MyRatingBar;

public class ReviewViewDialog extends Dialog{
    public ReviewViewDialog(final Context context, String comment, int rating) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.review_more_layout);
        ((MyRatingBar) findViewById(R.id.ratingBar)).setGravity(Gravity.NO_GRAVITY);
        ((MyRatingBar) findViewById(R.id.ratingBar)).setRating(rating);
        TextView txt = (TextView) findViewById(R.id.txtReview);
        // The scrolling movement method lets a long review scroll inside the text view's fixed
        // bounds.
        txt.setMovementMethod(new ScrollingMovementMethod());

        // comment must not be null. It is trimmed and then parsed as HTML, so tags display as
        // formatting.
        txt.setText(Html.fromHtml(comment.trim()));
        findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ImageView) findViewById(R.id.btnCross)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);

        // A transparent window background leaves only the layout's own drawn background showing.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
