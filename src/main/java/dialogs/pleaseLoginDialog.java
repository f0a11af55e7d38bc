/*
 * Prompts the user to log in, with an optional message in place of the layout's own text. The
 * Login button calls ActionListener.yes, or without a listener shows a LoginRegisterDialog through
 * Controller. The close button calls no only when a listener exists, and both buttons then dismiss
 * the prompt.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branodex.R;

import bravilia.LoginRegisterDialog;

import model.Controller;

public class pleaseLoginDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ActionListener actionListener;

    public interface ActionListener{
        public void yes();
        public void no();
    }

    public pleaseLoginDialog(final Context context, final ActionListener actionListener) {
        // Passing a null msg keeps the text from the layout.
        this(context,actionListener,null);
    }

    public pleaseLoginDialog(final Context context, final ActionListener actionListener, final String msg) {
        super(context, R.style.ThemeDialog);
        this.context = context;
        this.getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        this.setContentView(R.layout.please_login_layout);

        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            this.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.getWindow().setLayout(
                    (int) context.getResources().getDimension(
                            R.dimen.abc_config_prefDialogWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnCross2).setOnClickListener(this);
        // Only a non-null msg replaces txtMsg; an empty string would clear it.
        if(msg != null)
            ((TextView)findViewById(R.id.txtMsg)).setText(msg);
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            if(actionListener != null)
                actionListener.yes();
            else
                Controller.getInstance().showDialog(new LoginRegisterDialog(context, true));

            // The prompt closes in both branches, after the listener has run or the login dialog
            // has been handed to Controller.
            dismiss();
        } else if (view.getId() == R.id.btnCross2) {
            if(actionListener != null)
                actionListener.no();

            dismiss();
        }
    }
}
