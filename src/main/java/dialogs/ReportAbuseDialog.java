/*
 * Collects an abuse report for a blog entry and submits it through Controller.postComment,
 * reporting the outcome through a TaskListener. The dialog closes as soon as the text is handed
 * over, and the result messages appear afterwards.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.branodex.R;

import model.Controller;

import my_interface.TaskListener;

import utils.Utils;

public class ReportAbuseDialog extends Dialog {
    public ReportAbuseDialog(final Context context, final String userId, final int blogId) {
        super(context, R.style.DialogTheme);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        setContentView(R.layout.repor_abuse_dialog_layout);

        // Phones get a full-width window; tablets get a fixed width from a dimension resource,
        // with the height wrapping content.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout((int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth), LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A transparent window background leaves only the layout's own drawn shapes visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edt = (EditText) findViewById(R.id.edtAbuseComment);
                if (edt.getText().length() == 0) {
                    edt.setError("Please tell us what you didn't like.");
                } else  {

                    try  {

                        // The user id, blog id and trimmed text are sent. done shows a thank-you
                        // and fail shows the given message as a toast; either arrives after this
                        // dialog has already closed.
                        Controller.getInstance().postComment(context, userId, blogId, edt.getText().toString().trim(), null,new TaskListener() {
                            @Override
                            public void done(String... data) {
                                new MsgDialog(context, "Thank you!").show();
                            }
                            @Override
                            public void fail(String message) {
                                Utils.showToast(context, message);
                            }
                        } ,true);
                    } catch (Exception e) {
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    }
                    // The dialog closes right after the hand-off without waiting for done or fail,
                    // and also after the catch branch has shown its network message.
                    dismiss();
                }
            }
        });
    }
}
