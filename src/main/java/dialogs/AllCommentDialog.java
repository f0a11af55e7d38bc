package dialogs;

import adapters.CommentAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.branodex.Login_Register_Social;
import com.branodex.R;

import java.util.ArrayList;

import model.Controller;

import my_interface.ContentType;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

/**
 * One comment with all its replies, and a box to reply to it. The comment is the only entry of
 * the list given, so it is the single group of the list, kept expanded. A posted reply is added
 * to the comment's own "reply" array, which the calling page shares, and the caller's
 * TaskListener hears of it so that page can redraw. This class serves stories, groups and forums
 * through CommentAdapter; AllCommentDialog_Notice swaps in the notice-board adapter and posting.
 */
public class AllCommentDialog extends Dialog {
    /**
     * The fields are protected and are set before createAdapter runs, because the notice
     * subclass's createAdapter reads them.
     */
    protected final Context context;
    /**
     * The caller's list. Only entry 0 is read, and its "reply" array is changed in place when a
     * reply is posted.
     */
    protected final ArrayList<JSONObject> comments;
    protected final String articleId;
    protected final int contentType;
    protected final String requestStatus;
    protected final String authorId;
    protected final BaseExpandableListAdapter adapter;
    private final TaskListener taskListener;
    private final ExpandableListView listView;
    private final EditText edtComment;

    /**
     * contentType is one of ContentType. requestStatus is the user's standing in a group (only
     * read for groups). commentId is the id of a reply to highlight, -1 for none.
     */
    public AllCommentDialog(Context context, ArrayList<JSONObject> comments, String articleId, int contentType,
                            TaskListener taskListener, String requestStatus, int commentId, String authorId) {
        super(context, R.style.DialogCustomTheme);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        setContentView(R.layout.all_comment_layout);
        this.context = context;
        this.comments = comments;
        this.articleId = articleId;
        this.contentType = contentType;
        this.taskListener = taskListener;
        this.requestStatus = requestStatus;
        this.authorId = authorId;

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        listView = (ExpandableListView) findViewById(R.id.replyListView);
        // The comment stays expanded: a tap on it does not fold the replies away.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the tap, so the group never collapses.
                return true;
            }
        });
        // This must follow the field assignments above. An override runs before the subclass's own
        // fields are initialised.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // comments must hold at least one entry. Both indexOfReply and postReply read
        // comments.get(0) without a check.
        listView.expandGroup(0);

        edtComment = (EditText) findViewById(R.id.edtComment);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postReply();
            }
        });

        // A commentId that matches no reply, including -1, gives -1, and nothing is highlighted.
        int replyIndex = indexOfReply(commentId);
        if (replyIndex >= 0) {
            selectReply(replyIndex);
            // The reply's index in the "reply" array is used as its child position under group 0.
            listView.setSelectedChild(0, replyIndex, true);
        }
    }

    /**
     * Replies get no reply button of their own: a thread is one level deep.
     */
    protected BaseExpandableListAdapter createAdapter() {
        CommentAdapter commentAdapter = new CommentAdapter(context, comments, articleId, contentType);
        commentAdapter.setReply(false);
        commentAdapter.setRequestStatus(requestStatus);
        commentAdapter.setAuthorId(authorId);
        return commentAdapter;
    }

    protected void selectReply(int replyIndex) {
        ((CommentAdapter) adapter).setChildSelection(replyIndex);
    }

    /**
     * The new reply is appended to replies by Controller once the server accepts it.
     */
    protected void post(String text, String parentId, JSONArray replies, TaskListener listener) {
        // replies is the comment's own array, so a reply appended to it shows both here and on the
        // caller's page.
        Controller.getInstance().postComment(context, articleId, contentType, text, (CommentAdapter) adapter, listener, false, parentId, replies, null);
    }

    private int indexOfReply(int commentId) {
        try {
            JSONArray replies = comments.get(0).getJSONArray("reply");
            for (int i = 0; i < replies.length(); i++) {
                // A reply whose "id" cannot be read as an int throws. That ends the whole search
                // with -1.
                if (replies.getJSONObject(i).getInt("id") == commentId) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The same rules as the comment box of the content's own page.
     */
    private boolean canPost() {
        AppPreference preference = AppPreference.getInstance(context);
        // Stories accept a full login, a guest uid or a social sign-in. Without any of them the
        // user is sent to the sign-in screen instead of seeing a dialog.
        if (contentType == ContentType.SPIDEY_PICK) {
            // Stories also take comments from social and guest sign-ins.
            if (preference.isLogin() || Controller.getInstance().getTempUid() != null || preference.isSocialLogin()) {
                return true;
            }
            context.startActivity(new Intent(context, Login_Register_Social.class));
            return false;
        }
        if (!preference.isLogin()) {
            new pleaseLoginDialog(context, null).show();
            return false;
        }
        // Content other than a group only needs a login. A group also needs the standing "owner"
        // or "Accepted", in any case.
        if (contentType != ContentType.GROUP || "owner".equalsIgnoreCase(requestStatus) || "Accepted".equalsIgnoreCase(requestStatus)) {
            return true;
        }
        // "Pending" gets its own message. Any other standing, null included, is asked to join.
        new MsgDialog(context, "Pending".equalsIgnoreCase(requestStatus) ? "Your request is Pending!" : "Please join this group to comment").show();
        return false;
    }

    private void postReply() {
        Utils.hideKeyboard(context);
        if (!canPost()) {
            return;
        }
        // The text is trimmed, so a reply of only whitespace counts as empty.
        String text = edtComment.getText().toString().trim();
        if (text.length() == 0) {
            Utils.showToast(context, "Please Write Something...");
            return;
        }
        try {
            JSONObject comment = comments.get(0);
            post(text, comment.getString("id"), comment.getJSONArray("reply"), new TaskListener() {
                @Override
                public void done(String... result) {
                    // The box is cleared only on success, so a failed post keeps the text for
                    // another try.
                    edtComment.setText("");
                    adapter.notifyDataSetChanged();
                    // The new reply is the last child, so the list scrolls to it.
                    listView.setSelectedChild(0, adapter.getChildrenCount(0) - 1, true);
                    if (taskListener != null) {
                        taskListener.done(result);
                    }
                }

                @Override
                public void fail(String message) {
                    Utils.showToast(context, message);
                }
            });
        } catch (JSONException e) {
            Utils.showToast(context, e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        // Back, the back button and any cancel all end here, so Controller hears of every close.
        Controller.getInstance().dismissDialog(this);
        Utils.hideKeyboard(context);
        super.dismiss();
    }
}
