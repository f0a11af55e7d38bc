/*
 * Overrides the three hooks of AllCommentDialog to show a notice's comment thread. createAdapter
 * builds the notice board adapter, and selectReply and post cast to that same adapter type. The
 * base constructor drives them, so the layout, the expanded group and the reply rules stay those
 * of the base dialog.
 */
package dialogs;

import adapters.CommentAdapter_NoticeBoard;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import model.Controller;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AllCommentDialog for a notice: the same thread view, through the notice board's adapter and its
 * own comment posting.
 */
public class AllCommentDialog_Notice extends AllCommentDialog {

    public AllCommentDialog_Notice(Context context, ArrayList<JSONObject> comments, String articleId, int contentType,
                                   TaskListener taskListener, String requestStatus, int commentId, String authorId) {
        // The base constructor calls createAdapter and selectReply only after it has assigned the
        // protected fields, so the overrides can read them. Fields added here would still be unset
        // at that point.
        super(context, comments, articleId, contentType, taskListener, requestStatus, commentId, authorId);
    }

    @Override
    protected BaseExpandableListAdapter createAdapter() {
        // setReply(false) keeps the thread one level deep, as in the base adapter.
        CommentAdapter_NoticeBoard commentAdapter = new CommentAdapter_NoticeBoard(context, comments, articleId, contentType);
        commentAdapter.setReply(false);
        commentAdapter.setRequestStatus(requestStatus);
        commentAdapter.setAuthorId(authorId);
        return commentAdapter;
    }

    /**
     * The cast holds because adapter is always the object returned by createAdapter above.
     */
    @Override
    protected void selectReply(int replyIndex) {
        ((CommentAdapter_NoticeBoard) adapter).setChildSelection(replyIndex);
    }

    @Override
    protected void post(String text, String parentId, JSONArray replies, TaskListener listener) {
        // The arguments and their order match the base post; only the controller method and the
        // adapter type differ.
        Controller.getInstance().postComment_notice(context, articleId, contentType, text, (CommentAdapter_NoticeBoard) adapter, listener, false, parentId, replies, null);
    }
}
