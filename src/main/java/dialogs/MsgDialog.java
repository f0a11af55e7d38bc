/*
 * Shows a message, rendered from HTML, in a themed dialog with a transparent background and an OK
 * button that runs an optional callback and then closes.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.branodex.R;

import my_interface.TaskListener;

public class MsgDialog extends Dialog {

	public MsgDialog(Context context, String msg){
		this(context, msg, null);
	}
	/**
	 * A null or empty message becomes "", so the text view is always set.
	 */
	public MsgDialog(Context context, String msg, final TaskListener listener) {
		super(context, R.style.ThemeDialog);

		if(msg == null || msg.length() == 0){
			msg = "";
		}

		getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
		setContentView(R.layout.msg_dialog_layout);

		((TextView) findViewById(R.id.txtMsg)).setText(Html.fromHtml(msg.trim()));

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// done() runs before dismiss, so the callback sees the dialog still open.
						if(listener != null){
							listener.done();
						}
						
						dismiss();
					}
				});

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

	}
}
