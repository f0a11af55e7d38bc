/*
 * Shows group JSON objects as list rows with picture, title, admin, creation date and member
 * count, plus buttons whose actions depend on whether the list holds the user's own groups.
 * getView binds each row and attaches one click listener that enables or disables, edits, invites,
 * leaves or opens details, calling the API through AppController and changing the row's JSONObject
 * in place. The filter searches titles in tempItems, a copy of the list taken at construction, and
 * publishResults rewrites the adapter's items; leaving a group removes it from both lists. Row
 * heights are evened out through MAX_HEIGHT, which grows to the tallest row laid out so far.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import dialogs.ContactPikerAndSendInviteDialog;
import dialogs.ContactPikerDialog;
import dialogs.GroupDetailDialog;
import dialogs.GroupEditAndCreateDialog;
import dialogs.MsgDialog;
import dialogs.SendInviteOptionDialog;

import java.util.ArrayList;
import java.util.List;

import model.AppController;
import model.Controller;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MyGroupsAdapter extends ArrayAdapter<JSONObject> {
    /**
     * This is the same list handed to ArrayAdapter, so the clear() and add() calls made by the
     * filter change what getView reads by position.
     */
    private ArrayList<JSONObject> data;
    private Context context;
    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView image;
        TextView createdDate;
        TextView name;
        TextView description;
        TextView activeMembers;
        TextView toggleButton;
        Button sendInviteButton;
        Button editButton;
    }
    private Drawable defaultImg;
    /**
     * Tallest row height seen so far, in pixels; it only grows, and every row bound afterwards
     * gets it as its minimum height.
     */
    public float MAX_HEIGHT = 0;
    /**
     * Chooses owner mode, with toggle, edit and send-invite buttons, or member mode, where toggle
     * and edit are hidden and the invite button becomes a leave button.
     */
    private boolean isMyGroup;
    /**
     * Handed to the edit dialog; it stays null when the three-argument constructor is used.
     */
    private TaskListener taskListener;
    /**
     * The full set that filtering searches, copied in the constructor, so items added later
     * through add() are not searched.
     */
    private ArrayList<JSONObject> tempItems;
    private ArrayList<JSONObject> suggestions;
    /**
     * The placeholder is loaded once here; the context must be an Activity because getView casts
     * it to get a LayoutInflater.
     */
    public MyGroupsAdapter(final Context context,final ArrayList<JSONObject> data,boolean isMyGroup) {
        super(context, R.layout.my_group_list_view, data);
        this.context = context;
        this.data = data;
        suggestions = new ArrayList<>();
        tempItems =  new ArrayList<>(data);
        this.isMyGroup = isMyGroup;
        defaultImg = context.getResources().getDrawable(R.drawable.placeholder_image_grid_view);
    }


    public MyGroupsAdapter(final Context context,final ArrayList<JSONObject> data,boolean isMyGroup,TaskListener listener) {
      this(context,data,isMyGroup);
        this.taskListener = listener;
    }




    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * performFiltering builds a new list of matches from tempItems, and publishResults replaces
     * the adapter's items with that list.
     */
    Filter filter = new Filter() {


        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String str ="";
            try {
                str = ((JSONObject)resultValue).getString("title");
            } catch (Exception e) {
            }
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            if (constraint != null) {
                // suggestions is replaced by a new list on every run and handed over as
                // results.values, so a later filter pass never changes a list that an earlier
                // result still points to.
                suggestions = new ArrayList<>();
                for (JSONObject s: tempItems) {
                    try {
                        if(s.getString("title").toLowerCase().contains(constraint.toString().toLowerCase()) || constraint.length()==0)
                            suggestions.add(s);
                    } catch (Exception e) {
                        Utils.showToast(context,"Error : "+e.getMessage());
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            else
            {
                // A null constraint returns every item of tempItems, in their original order.
                suggestions = new ArrayList<>();
                for (JSONObject s: tempItems) {
                    suggestions.add(s);
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            List<JSONObject> filterList = (ArrayList<JSONObject>) results.values;
            // The adapter is emptied first, so zero matches leave the list empty.
            clear();
            if (results != null && results.count > 0) {
                for (JSONObject s : filterList) {
                    add(s);
                }
            }
            notifyDataSetChanged();
        }

    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;
        final ViewHolder holder;
        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
            // This cast is why the adapter needs an Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.my_group_list_view, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) v.findViewById(R.id.imgGPic);
            holder.createdDate = (TextView) v.findViewById(R.id.txtGCreatedDate);
            holder.name = (TextView) v.findViewById(R.id.txtGName);
            holder.description = (TextView) v.findViewById(R.id.txtGDesc);
            holder.activeMembers = (TextView) v.findViewById(R.id.txtGActiveMembers);
            holder.toggleButton = (TextView) v.findViewById(R.id.btnEnableDisable);
            holder.sendInviteButton = (Button) v.findViewById(R.id.btnSendInvite);
            holder.editButton = (Button) v.findViewById(R.id.btnEditGroup);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // position indexes data, which holds the current filtered items.
        final JSONObject object = data.get(position);
        try {
            // This is a final alias so the anonymous callbacks below can reach the holder. Because
            // the view is recycled, the callbacks check the image view's tag and ignore a response
            // meant for another group.
            final ViewHolder finalHolder = holder;
            final String imageUrl = object.getString("image");
            finalHolder.image.setTag(imageUrl);
            finalHolder.image.setImageDrawable(defaultImg);
            // Volley's ImageLoader fetches the picture scaled to at most 1024 by 1024; the
            // placeholder set above stays until a usable bitmap arrives, and errors keep the
            // placeholder.
            AppController.getInstance().getImageLoader().get(imageUrl,
                    new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (imageUrl.equals(finalHolder.image.getTag()))
                                finalHolder.image.setImageDrawable(defaultImg);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            if (!imageUrl.equals(finalHolder.image.getTag()))
                                return;
                            // A null bitmap, which Volley's ImageLoader delivers first while the
                            // request is still loading, keeps the placeholder.
                            if (response.getBitmap() != null)
                                finalHolder.image.setImageBitmap(response.getBitmap());
                            else
                                finalHolder.image.setImageDrawable(defaultImg);
                        }
                    }, 1024, 1024);
            // The title is read as HTML through Html.fromHtml; the other fields are shown as plain
            // strings after fixed upper-case labels. A missing key throws and is handled by the
            // catch below.
            holder.name.setText(Html.fromHtml(object.getString("title")));
            holder.description.setText("GROUP ADMIN : " + object.getString("groupadmin"));
            holder.createdDate.setText("CREATED : " + Utils.formateDate(object.getString("createdDate"), context).toUpperCase());
            holder.activeMembers.setText("ACTIVE MEMBERS : " + object.getString("activemembers"));
            // In owner mode a true groupstatus means enabled: the toggle offers "Disable Group"
            // and the invite button shows. False gives "Enable Group" and an INVISIBLE invite
            // button, which still keeps its space in the layout.
            if (isMyGroup) {
                holder.sendInviteButton.setText(context.getResources().getString(R.string.send_invite));
                holder.toggleButton.setText(object.getBoolean("groupstatus") ? "Disable Group" : "Enable Group");
                if(!object.getBoolean("groupstatus"))
                    holder.sendInviteButton.setVisibility(View.INVISIBLE);
                else
                    holder.sendInviteButton.setVisibility(View.VISIBLE);

            } else {
                holder.toggleButton.setVisibility(View.GONE);
                holder.sendInviteButton.setText(context.getResources().getString(R.string.leave_group));
                holder.editButton.setVisibility(View.GONE);
            }
            // One listener serves the three buttons and the row itself; it picks the action by the
            // clicked view's id, and any other id, which is the row, falls to the detail case.
            View.OnClickListener buttonsListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.btnEnableDisable:
                            try {
                                // The requested action is the opposite of the current state: an
                                // enabled group sends "disable", a disabled one sends "enable".
                                String url = Api.API_MY_GROUP_ACTION(AppPreference.getInstance(context).getUserId(), object.getString("id"), object.getBoolean("groupstatus") ? "disable" : "enable");

                                AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            // A reply counts as success when its "error" field
                                            // equals "success" ignoring case; the text in
                                            // "mygroup" is shown either way.
                                            if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                                // groupstatus is flipped in the row's own
                                                // JSONObject, so later binds and the filter's copy,
                                                // which hold the same object, see the new state.
                                                object.put("groupstatus",object.getBoolean("groupstatus")?false:true);
                                                new MsgDialog(context, response.getString("mygroup")).show();
                                                finalHolder.toggleButton.setText(object.getBoolean("groupstatus") ? "Disable Group" : "Enable Group");
                                                if(!object.getBoolean("groupstatus"))
                                                    finalHolder.sendInviteButton.setVisibility(View.INVISIBLE);
                                                else
                                                    finalHolder.sendInviteButton.setVisibility(View.VISIBLE);
                                            }
                                            else
                                            {
                                                new MsgDialog(context, response.getString("mygroup")).show();
                                            }
                                        } catch (JSONException e) {
                                            Utils.showToast(context,"wwwww"+e.getMessage());
                                        }

                                    }
                                },context.getString(R.string.please_wait));
                            } catch (JSONException e) {
                                Utils.showToast(context,"sadsd"+e.getMessage());
                            }
                            break;
                        case R.id.btnEditGroup:
                            // The edit dialog gets the same JSONObject and the taskListener from
                            // the four-argument constructor.
                            Controller.getInstance().showDialog(new GroupEditAndCreateDialog(context, object,taskListener));
                            break;
                        case R.id.btnSendInvite:
                            if (isMyGroup) {
                                // Defaults to enabled, so a groupstatus that cannot be read still
                                // allows invites after the error toast.
                                boolean groupEnabled = true;
                                try {
                                    groupEnabled = object.getBoolean("groupstatus");
                                } catch (Exception e) {
                                    Utils.showToast(context,"Error : "+e.getMessage());
                                }
                                if(groupEnabled) {
                                        try {
                                            // A groupview of 4 goes straight to the combined
                                            // picker-and-send dialog; any other value first asks
                                            // for email or phone.
                                            if (object.getInt("groupview") == 4) {
                                                new ContactPikerAndSendInviteDialog(context,object.getString("id")).show();
                                            }
                                            else {
                                             SendInviteOptionDialog optionDialog =   new SendInviteOptionDialog(context, new SendInviteOptionDialog.CallBack() {
                                                    @Override
                                                    public void email() {
                                                        try {
                                                            // email() passes true and phone() passes false; both
                                                            // hand over the group id, groupview as a string and
                                                            // the memberinfo array.
                                                            new ContactPikerDialog(context, true, object.getString("id"), object.getString("groupview"), object.getJSONArray("memberinfo")).show();
                                                        } catch (Exception e) {
                                                            Utils.showToast(context,"Error : "+e.getMessage());
                                                        }

                                                    }

                                                    @Override
                                                    public void phone() {
                                                        try {
                                                            new ContactPikerDialog(context, false, object.getString("id"), object.getString("groupview"), object.getJSONArray("memberinfo")).show();
                                                        } catch (Exception e) {
                                                            Utils.showToast(context,"Error : "+e.getMessage());
                                                        }
                                                    }
                                                });
                                                optionDialog.show();}
                                        } catch (Exception e) {
                                            Utils.showToast(context,"Error : "+e.getMessage());
                                        }
                                }
                            } else {
                                try {
                                    // In member mode the same button sends a "leave" action for
                                    // this group.
                                    String url = Api.API_MY_GROUP_ACTION(AppPreference.getInstance(context).getUserId(), object.getString("id"), "leave");
                                    AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                // A null or non-success reply leaves the list as it
                                                // is and shows nothing.
                                                if (response == null || response.getString("error").compareToIgnoreCase("success") != 0)
                                                    return;
                                                new MsgDialog(context, response.getString("mygroup")).show();
                                                // The group is dropped from tempItems too, so a
                                                // later filter pass does not bring it back.
                                                tempItems.remove(object);
                                                // Removing through the adapter drops the group from
                                                // data and refreshes the list.
                                                MyGroupsAdapter.this.remove(object);
                                            } catch (Exception e) {
                                                Utils.showToast(context,e.getMessage());
                                            }
                                        }
                                    },context.getString(R.string.please_wait));
                                } catch (Exception e) {
                                    Utils.showToast(context,"Error : "+e.getMessage());
                                }
                            }
                            break;
                        default:
                            // Row click: a disabled group only gets a message, worded by mode; an
                            // enabled one opens the detail dialog with the group's "url" under the
                            // key "detailPageApiUrl".
                            try {
                                if(!object.getBoolean("groupstatus")) {
                                    new MsgDialog(context, isMyGroup ? "This group is Disable! Please Enable this group to view group details!" : "This group is Disable!").show();
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("detailPageApiUrl", object.getString("url"));
                                Controller.getInstance().showDialog(new GroupDetailDialog(context, bundle));
                            } catch (Exception e) {
                                Utils.showToast(context,"Error : "+e.getMessage());
                            }
                            break;
                    }
                }
            };
            // Listeners are set again on every bind, so a recycled row's buttons act on the
            // current object.
            holder.sendInviteButton.setOnClickListener(buttonsListener);
            holder.toggleButton.setOnClickListener(buttonsListener);
            holder.editButton.setOnClickListener(buttonsListener);
            v.setOnClickListener(buttonsListener);

        } catch (Exception e) {
            // Any missing JSON field stops the binding partway through. The row is then cleared
            // so it keeps no values or listeners from the recycled view.
            holder.image.setTag(null);
            holder.image.setImageDrawable(defaultImg);
            holder.name.setText("");
            holder.description.setText("");
            holder.createdDate.setText("");
            holder.activeMembers.setText("");
            holder.sendInviteButton.setOnClickListener(null);
            holder.toggleButton.setOnClickListener(null);
            holder.editButton.setOnClickListener(null);
            v.setOnClickListener(null);
            Utils.showToast(context, "Error : " + e.getMessage());
        }
        // After the row's first layout its height is compared with MAX_HEIGHT; a taller row raises
        // it, and notifyDataSetChanged rebinds rows so setMinimumHeight below applies the new
        // value. Example: rows measuring 200 and 260 pixels leave MAX_HEIGHT at 260, and each row
        // bound after that has a minimum height of 260.
        ViewTreeObserver viewTreeObserver = v.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            final View finalView = v;
            // A new listener is added on every getView call and removes itself after its first
            // layout pass, so listeners do not pile up on the shared ViewTreeObserver.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    if (finalView.getHeight() > MAX_HEIGHT) {
                        MAX_HEIGHT = finalView.getHeight();
                        notifyDataSetChanged();
                    }
                    finalView.destroyDrawingCache();
                }
            });
        }
        // Math.round turns the float into the int that setMinimumHeight takes; before any layout
        // MAX_HEIGHT is 0, which sets no minimum.
        v.setMinimumHeight(Math.round(MAX_HEIGHT));
        return v;

    }
}
