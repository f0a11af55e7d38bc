/*
 * Builds a full-screen dialog with a title and an HTML-formatted body taken from string resources,
 * plus a tinted back button that closes it. Each call to show also reports the screen by name
 * through AppController.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import model.AppController;

/**
 * Full-screen "About us" page of the side menu. It shares its layout with the terms and
 * conditions page; the text ships with the app, so it shows offline too.
 */
public class AboutUsDialog extends Dialog {

    public AboutUsDialog(Context context) {
        super(context, R.style.DialogCustomTheme);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        setContentView(R.layout.t_and_c_layout);

        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.about_us_title);
        ((TextView) findViewById(R.id.txtContent)).setText(Html.fromHtml(context.getString(R.string.about_us_text)));

        ImageView backImg = (ImageView) findViewById(R.id.btnBack);
        // SRC_ATOP recolours only the opaque pixels of the back icon, so it keeps its shape but
        // takes the panel colour.
        backImg.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg_new), PorterDuff.Mode.SRC_ATOP);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The screen is reported after super.show(), so it is logged only once the dialog is
        // actually on screen.
        AppController.getInstance().postScreen("About Us Screen");
    }
}
