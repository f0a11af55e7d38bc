package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branodex.R;

/**
 * Asks how people are invited to a public group. The dialog closes, then the CallBack hears the
 * choice: email() to pick contacts by email address, phone() to pick them by phone number.
 */
public class SendInviteOptionDialog extends Dialog implements View.OnClickListener {
    public interface CallBack {
        void email();

        void phone();
    }

    /**
     * Must not be null: onClick calls it without a check.
     */
    private final CallBack callBack;

    public SendInviteOptionDialog(Context context, CallBack callBack) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.option_chooser_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.callBack = callBack;

        ((TextView) findViewById(R.id.txtOptionTitle)).setText(R.string.send_invite_by);
        TextView btnEmail = (TextView) findViewById(R.id.btnOptionFirst);
        btnEmail.setText(R.string.invite_email);
        btnEmail.setOnClickListener(this);
        TextView btnPhone = (TextView) findViewById(R.id.btnOptionSecond);
        btnPhone.setText(R.string.invite_phone);
        btnPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs, so whatever the callback opens appears with
        // this dialog already gone.
        dismiss();
        if (v.getId() == R.id.btnOptionFirst) {
            callBack.email();
        } else {
            callBack.phone();
        }
    }
}
