/*
 * Shows notification rows in a RecyclerView, opens what a tapped notification links to, and
 * supports delayed removal with undo. A caller marks a row with pendingRemoval, which adds the
 * item to itemsPendingRemoval, redraws the row in its undo state and posts a runnable on the
 * handler. After two seconds that runnable calls remove, which drops the row and sends a delete
 * request to the server. Tapping undo before then cancels the runnable through pendingRunnables
 * and redraws the row normally. The list passed in is kept and changed in place, so getData
 * returns the caller's own list.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.Api;

import checkpoint.CPVisitorDialog;

import com.android.volley.Response;
import com.branodex.Home_Activity;
import com.branodex.R;

import database.Notification;

import dialogs.MsgDialog;

import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;
import model.Controller;

import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

/**
 * Notification Adapter
 */
public class NotificationAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Cast to Home_Activity when a linked row is tapped, so link handling needs that activity as
     * the context.
     */
    private Context context;
    private ArrayList<Notification> data;
    /**
     * Items whose rows show the undo state; an item stays here from pendingRemoval until undo or
     * remove takes it out.
     */
    private ArrayList<Notification> itemsPendingRemoval;
    private static final int PENDING_REMOVAL_TIMEOUT = 2000; // 2 seconds
    /**
     * Maps each pending item to its posted runnable so undo can cancel it; as a HashMap key,
     * lookup relies on Notification's equals and hashCode.
     */
    HashMap<Notification, Runnable> pendingRunnables = new HashMap<>();
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * adapter, so the delayed remove runs on that thread.
     */
    private Handler handler = new Handler(); // hanlder for running delayed runnables

    public NotificationAdapter(Context context, ArrayList<Notification> data) {
        this.context = context;
        this.data = data;
        itemsPendingRemoval = new ArrayList<>();
    }

    public ArrayList<Notification> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Reads by position, so position must be inside data.
     */
    public boolean isPendingRemoval(int position) {
    	Notification item = data.get(position);
        return itemsPendingRemoval.contains(item);
    }

    public boolean isUndoOn() {
        return true;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView messageView, genreView, undoView;
        View containerView;

        /**
         * Inflates the row without attaching it; the parent only supplies layout params.
         */
        public ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_child_view, parent, false));
            messageView = (TextView) itemView.findViewById(R.id.txtMsg);
            genreView = (TextView) itemView.findViewById(R.id.txtGenre);
            undoView = (TextView) itemView.findViewById(R.id.btnUndo);
            containerView = itemView.findViewById(R.id.container);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final ViewHolder holder = (ViewHolder) viewHolder;

        final Notification item = data.get(position);

        // The row position is stored as the view id so the shared onClick can find the item; remove
        // rebinds the rows below a removed one, so their ids follow the shift.
        holder.itemView.setId(position);
        // The two tags let the shared onClick tell a row tap from an undo tap, since both views
        // use this adapter as their listener.
        holder.itemView.setTag("base");
        holder.itemView.setOnClickListener(this);

        holder.undoView.setTag("undo");
        holder.undoView.setId(position);

        // Both states pass item.getColor to Color.parseColor, which throws on a string it cannot
        // parse, so every item needs a valid color string.
        if (itemsPendingRemoval.contains(item)) {

             // we need to show the "undo" state of the row
            holder.itemView.setBackgroundColor(Color.parseColor(item.getColor()));
            holder.containerView.setVisibility(View.GONE);
            holder.undoView.setVisibility(View.VISIBLE);
            holder.undoView.setOnClickListener(this);
        } else {
            // we need to show the "normal" state
            holder.itemView.setBackgroundColor(Color.parseColor(item.getColor()));
            holder.containerView.setVisibility(View.VISIBLE);
            holder.undoView.setVisibility(View.GONE);
            holder.messageView.setText(item.getTitle());

            // A null genre shows only the date; otherwise "Events" becomes "Events, " followed by
            // the upper-cased text from Utils.formateDate.
            String genre = item.getGenre();

            if (genre == null) {
                genre = "";
            } else {
            	genre += ", ";
            }

			genre += Utils.formateDate(item.getDate(), context).toUpperCase();
            holder.genreView.setText(genre);
        }
    }

    @Override
    public void onClick(View v) {
    	// A view id at or past the end of data means the list shrank since this view was bound, so
    	// the click is ignored.
    	if (v.getId() >= data.size()) {
        	return;
        }

    	final Notification item = data.get(v.getId());
        
        if ((v.getTag() != null) && (v.getTag().toString().compareToIgnoreCase("undo") == 0)) {
            // user wants to undo the removal, let's cancel the pending task
            Runnable pendingRemovalRunnable = pendingRunnables.get(item);
            pendingRunnables.remove(item);

            if (pendingRemovalRunnable != null) {
                handler.removeCallbacks(pendingRemovalRunnable);
            }

            itemsPendingRemoval.remove(item);
            // this will rebind the row in "normal" state
            notifyItemChanged(data.indexOf(item));
        } else if ((v.getTag() != null) && (v.getTag().toString().compareToIgnoreCase("base") == 0)) {

			// While a row is pending removal only its undo button reacts; row taps do nothing.
			if (itemsPendingRemoval.contains(item)) {
				return;
			}

        	if (item.getUrl() == null) {
        		return;
        	}

        	// An empty URL shows a message dialog, a URL containing "visitor" opens
        	// CPVisitorDialog with that URL's "id" query parameter, and any other URL goes to
        	// handelDeepLink.
        	if (item.getUrl().length() == 0 || item.getUrl().contains("visitor")) {

        	    if (item.getUrl().contains("visitor")) {
                    Log.d("visitor", "CPVisitorDialog");
                    Controller.getInstance().showDialog(new CPVisitorDialog(((Home_Activity) context), Uri.parse(item.getUrl()).getQueryParameter("id"), null));
                } else {
                    Log.d("visitor", "else");
                    new MsgDialog(context, "There is no linking page available for this notification.").show();
                }

        		return;
        	}

        	((Home_Activity)context).handelDeepLink(Uri.parse(item.getUrl()));
            Log.d("visitor", "handelDeepLink");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    /**
     * A second call for an item that is already pending does nothing, so each item has at most one
     * posted runnable.
     */
    public void pendingRemoval(int position) {
        final Notification item = data.get(position);

        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);

            // this will redraw row in "undo" state
            notifyItemChanged(position);

            // let's create, store and post a runnable to remove the data
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the runnable runs, because earlier removals may
                    // have moved the item.
                    remove(data.indexOf(item));
                }
            };

            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Removes at once with no undo; the pending runnable also ends here.
     */
    public void remove(int position) {
        Notification item = data.get(position);

        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }

        if (data.contains(item)) {
    		data.remove(position);
            notifyItemRemoved(position);
            // The range covers every row after the removed one, for example 3 rows when position 2
            // is removed from a list that now holds 5.
            notifyItemRangeChanged(position, data.size() - position);
    	}

		// The id is captured before the request so the callback can use it after the item has left
		// the list.
		final String id = item.getId();
        String url = Api.API_NOTIFICATION_DELETE(AppPreference.getInstance(context).getUserId(), item.getId());
        // The row is already gone before the request runs, so the reply never restores it. A reply
        // whose "error" field equals "success", ignoring case, leads to removeNotificationId; if
        // reading the reply throws, setNotificationDel is called with the id.
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String reply = response.getString("error");

                    if (reply.compareToIgnoreCase("success") == 0) {
                        AppPreference.getInstance(context).removeNotificationId(id);
                    }
                } catch (Exception e) {
                    AppPreference.getInstance(context).setNotificationDel(id);
                }
            }
        }, context.getString(R.string.please_wait));
		
    }
}
