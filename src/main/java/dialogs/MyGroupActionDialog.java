/*
 * Pop-up with up to three actions on one group member, chosen from the member's current
 * GROUP_MEMBER_STATE. The constructor labels and hides buttons for that state. onClick maps the
 * tapped button plus the same state to a target action, and changeState sends it to the server.
 * After a success reply it shows a confirmation, reports the action to TaskListener and closes.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupActionDialog extends Dialog implements View.OnClickListener {
    private GROUP_MEMBER_STATE currentState;
    private String groupId;
    private String memberId;
    private String name;

    /**
     * The values both describe the member's current role, which picks the labels, and name the
     * action sent to the server.
     */
    public enum GROUP_MEMBER_STATE {
        block, pending, accept, deny,
        member, owner, unblock, mmember, remove
    }

    private TaskListener taskListener;

    public MyGroupActionDialog(Context context, GROUP_MEMBER_STATE state, String groupId, String memberId, String name, TaskListener taskListener) {
        super(context, R.style.ThemeDialog);

        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;

        setContentView(R.layout.my_group_action_popup_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        currentState = state;
        this.groupId = groupId;
        this.memberId = memberId;
        this.taskListener = taskListener;
        this.name = name;

        TextView btnBtn1 = (TextView) findViewById(R.id.btn1);
        TextView btnBtn2 = (TextView) findViewById(R.id.btn2);
        TextView btnBtn3 = (TextView) findViewById(R.id.btn3);

        // Only the states listed here relabel buttons. btn3 keeps its layout text and stays
        // visible except for pending and block.
        switch (state) {
            case owner:
                btnBtn1.setText("BLOCK");
                btnBtn2.setText("MAKE MEMBER");
                break;

            case pending:
                btnBtn1.setText("ACCEPT");
                btnBtn2.setText("DENY");
                btnBtn3.setVisibility(View.GONE);
                break;
            // accept, member, mmember and unblock are all treated as an ordinary member: BLOCK,
            // MAKE ADMIN and btn3.
            case accept:
            case member:
            case mmember:
            case unblock:
                btnBtn1.setText("BLOCK");
                btnBtn2.setText("MAKE ADMIN");
                break;

            case block:
                btnBtn1.setText("UNBLOCK");
                btnBtn2.setVisibility(View.GONE);
                btnBtn3.setVisibility(View.GONE);
                break;
        }

        findViewById(R.id.btnCross).setOnClickListener(this);
        btnBtn1.setOnClickListener(this);
        btnBtn2.setOnClickListener(this);
        btnBtn3.setOnClickListener(this);
    }

    /**
     * Acts only when the reply's error field is success: it picks a message, passes newState to
     * the listener and dismisses. Any other reply leaves the dialog open with no message. For
     * example, in owner state tapping btn2 sends mmember and shows "<name> is a member now."
     */
    private void changeState(final GROUP_MEMBER_STATE newState) {
        // The enum names are already lowercase, so the action is sent exactly as declared, e.g.
        // mmember.
        String urlJsonObj = Api.API_MY_GROUP_MEMBERS_ACTION(groupId, memberId, newState.toString().toLowerCase());
        AppController.getInstance().getJsonObjectDataFromAPI(urlJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("error").compareToIgnoreCase("success")==0) {
                        if (newState == GROUP_MEMBER_STATE.owner) {
                            new MsgDialog(getContext(), name + " is a admin now.").show();
                        } else if(newState == GROUP_MEMBER_STATE.mmember || newState == GROUP_MEMBER_STATE.member) {
                            new MsgDialog(getContext(), name + " is a member now.").show();
                        }else{
                            // For block, deny, remove and unblock the message text comes from the
                            // server's mygroup field.
                            new MsgDialog(getContext(), jsonObject.getString("mygroup")).show();
                        }
                        if (taskListener != null) {
                            taskListener.newState(newState);
                        }
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext().getString(R.string.please_wait));
    }

    /**
     * currentState is set only in the constructor; a successful change dismisses the dialog, so
     * every button is read against the state the dialog opened with.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnCross:
                dismiss();
                break;
            case R.id.btn1:
                switch (currentState) {
                    case owner:
                        changeState(GROUP_MEMBER_STATE.block);
                        break;

                    // Accepting a pending request and unblocking a blocked member both send
                    // member.
                    case pending:
                        changeState(GROUP_MEMBER_STATE.member);
                        break;
                    case accept:
                    case member:
                    case mmember:
                    case unblock:
                        changeState(GROUP_MEMBER_STATE.block);
                        break;
                    case block:
                        changeState(GROUP_MEMBER_STATE.member);
                        break;
                }
                break;
            case R.id.btn2:
                // owner sends mmember (MAKE MEMBER), and ordinary members send owner (MAKE ADMIN).
                // block has no case because its btn2 is hidden.
                switch (currentState) {
                    case pending:
                        changeState(GROUP_MEMBER_STATE.deny);
                        break;
                    case owner:
                        changeState(GROUP_MEMBER_STATE.mmember);
                        break;
                    case accept:
                    case member:
                    case mmember:
                    case unblock:
                        changeState(GROUP_MEMBER_STATE.owner);
                        break;
                }
                break;
            case R.id.btn3:
                // btn3 sends remove whatever the current state.
                changeState(GROUP_MEMBER_STATE.remove);
                break;

        }
    }

    /**
     * Called with the action the server accepted, just before the dialog dismisses.
     */
    public interface TaskListener {

        void newState(GROUP_MEMBER_STATE state);

    }
}
