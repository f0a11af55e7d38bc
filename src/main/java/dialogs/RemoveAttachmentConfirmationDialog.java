/*
 * Asks whether an attachment should be changed or removed, reports the choice through CallBack,
 * and closes after any button. The layout's bill and receipt buttons are relabelled, so btnBill
 * means change and btnReceipt means remove.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.branodex.R;

public class RemoveAttachmentConfirmationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private CallBack callBack;
    public RemoveAttachmentConfirmationDialog(Context context, CallBack callBack) {
        super(context,R.style.ThemeDialog);
        this.context = context;
        this.callBack = callBack;
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.payment_receipt_downlode_layout);

        // Phones get a full-width window; tablets get a fixed width from a dimension resource.
        // Height always wraps the content.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout((int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth), LayoutParams.WRAP_CONTENT);
        }

        ((TextView) findViewById(R.id.txtMsg)).setText("What you want to do?");
        ((TextView) findViewById(R.id.btnBill)).setText("Change");
        ((TextView) findViewById(R.id.btnReceipt)).setText("Remove");
        findViewById(R.id.btnBill).setOnClickListener(this);
        findViewById(R.id.btnReceipt).setOnClickListener(this);
        findViewById(R.id.btnCross).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBill) {
            // A null callback is allowed; the button still closes the dialog.
            if (callBack != null)
                callBack.change();
            dismiss();
        }
        else if (v.getId() == R.id.btnCross) {
            dismiss();
        }
        else if (v.getId() == R.id.btnReceipt) {
            if (callBack != null)
                callBack.remove();
            dismiss();
        }
    }
    /**
     * Supplied by the caller. A press on change or remove runs exactly one of these methods; the
     * cross button runs neither.
     */
    public interface CallBack {
        public void change();
        public void remove();
    }
}
