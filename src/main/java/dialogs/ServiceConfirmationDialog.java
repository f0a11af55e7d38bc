/*
 * Shows a trimmed HTML message in a themed dialog that closes when OK is tapped.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.branodex.R;

public class ServiceConfirmationDialog extends Dialog {

    public ServiceConfirmationDialog(final Context context, String msg) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.service_request_confirm_msg_layout);
        ((TextView) findViewById(R.id.txtMsg)).setText(Html.fromHtml(msg.trim()));
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceConfirmationDialog.this.dismiss();
            }
        });
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
