/*
 * Shows a yes/no prompt with one or two HTML messages, reports the chosen button to an optional
 * listener, then closes.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branodex.R;

public class ConfirmationDialog extends Dialog implements View.OnClickListener{
    public interface ActionListener {
        public void yes();
        public void no();
    }

    /**
     * May be null; the buttons then only close the dialog.
     */
    private final ActionListener actionListener;

    /**
     * Leaves the second message line hidden.
     */
    public ConfirmationDialog(Context context, ActionListener actionListener, String message) {
        this(context, actionListener, message, null);
    }
    public ConfirmationDialog(Context context, ActionListener actionListener, String message1, String message2) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.are_you_sure_dialog_layout);
        if (false == context.getResources().getBoolean(R.bool.isTablet)) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout((int) context.getResources().getDimension(R.dimen.abc_config_prefDialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
        // A null first message keeps the layout's own text; the second line is made visible only
        // when a second message is given.
        if (message1 != null) {
            ((TextView)findViewById(R.id.txtMsg)).setText(Html.fromHtml(message1));
        }
        if (message2 != null) {
            TextView txtMsg = ((TextView)findViewById(R.id.txtMsg2));
            txtMsg.setText(Html.fromHtml(message2));
            txtMsg.setVisibility(View.VISIBLE);
        }
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it sees the dialog still showing; clicks from any
        // other view id are ignored.
        if (v.getId() == R.id.btnYes) {
            if (actionListener != null) actionListener.yes();
            dismiss();
        } else if (v.getId() == R.id.btnNo) {
            if (actionListener != null) actionListener.no();
            dismiss();
        }
    }
}
