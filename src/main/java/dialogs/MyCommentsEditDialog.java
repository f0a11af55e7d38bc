/*
 * Lets the user edit one of their comments. The constructor fills a title, a date and an editable
 * text field from the given comment JSON, and the save button sends the new text to the server. On
 * a success reply the CallBack receives the new text and the dialog closes; failures show a
 * message dialog or a toast instead.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MyCommentsEditDialog extends Dialog {

    /**
     * mycomments must carry title, color, create_date, comment, id, content_id and content_type.
     * callBack may be null, but then a successful save does not close the dialog.
     */
    public MyCommentsEditDialog(final Context context, final JSONObject mycomments,final  CallBack callBack) {
        super(context, R.style.DialogCustomTheme);
        Window window = getWindow();
        window.setLayout(-1, -1);
        window.getAttributes().windowAnimations = R.style.DialogCustomTheme;

        setContentView(R.layout.my_comment_edit_layout);
        ImageView imageView = (ImageView) findViewById(R.id.btnBack);
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final EditText editText = (EditText)findViewById(R.id.editTextComment);
        try {
            TextView txtTitleView = (TextView) findViewById(R.id.txtCommentTitle);
            // Newlines become <br/> because fromHtml treats raw newlines as plain whitespace.
            txtTitleView.setText(Html.fromHtml(mycomments.getString("title").replaceAll("\n", "<br/>")));
            // A malformed color string or a missing key throws here and jumps to the outer catch,
            // which shows the exception message as a toast. In that case the save button never
            // gets its listener.
            txtTitleView.getBackground().setColorFilter(Color.parseColor(mycomments.getString("color")), PorterDuff.Mode.SRC_ATOP);
            TextView txtDate = (TextView) findViewById(R.id.txtDate);
            txtDate.setText("Last Modified Date: "+Utils.getTimeINAMPMFormat(mycomments.getString("create_date")));
            editText.setText(Html.fromHtml(mycomments.getString("comment").replaceAll("\n", "<br/>")));
            findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // An empty field only shows a toast, and no request is sent.
                        if(editText.getText().length()==0){
                            Utils.showToast(context,"Please Write Something...");
                        }else {
                            Utils.hideKeyboard(context);
                            // The edited text goes into the request together with the comment's
                            // id, content_id and content_type. A missing key throws, and the catch
                            // below reports it as a network problem.
                            String urlJsonObj = Api.API_MY_COMMENT_EDIT(AppPreference.getInstance(context).getUserId(), mycomments.getString("id"), mycomments.getString("content_id"), mycomments.getString("content_type"), editText.getText().toString());
                            AppController.getInstance().getJsonObjectDataFromAPI(urlJsonObj, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        if (jsonObject == null) {
                                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                        } else if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
                                            if (callBack != null) {
                                                // The caller receives the plain edited text, not the
                                                // HTML-rendered form.
                                                callBack.save(editText.getText().toString());
                                                dismiss();
                                            }
                                        } else {
                                            new MsgDialog(context, jsonObject.getString("msg")).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, context.getString(R.string.please_wait));

                        }
                    } catch (Exception e) {
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    }
                }
            });

        }catch(Exception e){
            Utils.showToast(context,e.getMessage());
        }

    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("My Comments Edit");
    }

    /**
     * Called with the edited text after the server accepts the change, just before the dialog
     * closes.
     */
    public interface CallBack{
        void save(String newComment);
    }
}
