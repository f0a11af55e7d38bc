/*
 * Builds a full-width dialog from the shared two-option layout and wires both options to its own
 * onClick. That handler closes the dialog before passing the choice to the CallBack given at
 * construction.
 */
package image_handling;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branodex.R;

/**
 * Asks where an attachment comes from. The dialog closes, then the CallBack hears the choice:
 * document() for a file from the file manager, gallery() for a picture.
 */
public class OptionDialog extends Dialog implements View.OnClickListener {
    public interface CallBack {
        void document();

        void gallery();
    }

    private final CallBack callBack;

    public OptionDialog(Context context, CallBack callBack) {
        super(context, R.style.ThemeDialog);
        // The same style id serves as the dialog's theme and as its window animation.
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.option_chooser_layout);
        // The width fills the screen and the height wraps the two options.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.callBack = callBack;

        ((TextView) findViewById(R.id.txtOptionTitle)).setText(R.string.attach_from);
        TextView btnDocument = (TextView) findViewById(R.id.btnOptionFirst);
        btnDocument.setText(R.string.option_document);
        btnDocument.setOnClickListener(this);
        TextView btnGallery = (TextView) findViewById(R.id.btnOptionSecond);
        btnGallery.setText(R.string.option_gallery);
        btnGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed first, so it is already gone when the callback runs.
        dismiss();
        // Only the two option views have this listener, so any other id here comes from the second
        // option.
        if (v.getId() == R.id.btnOptionFirst) {
            callBack.document();
        } else {
            callBack.gallery();
        }
    }
}
