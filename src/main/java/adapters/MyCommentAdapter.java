/*
 * Shows one row per comment JSON object, inflated from my_comments_child_layout, and reuses rows
 * through a ViewHolder kept in each row's tag. Each row shows the title and comment as HTML,
 * colours both with the object's "color" value and shows a formatted "create_date". The edit
 * button opens MyCommentsEditDialog, whose save callback writes the new comment and a fresh
 * timestamp into the same JSONObject and then redraws the list. The data list is the only state:
 * getView reads it by position and update inserts into it.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import dialogs.MyCommentsEditDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import utils.Utils;

public class MyCommentAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private ArrayList<JSONObject> data = null;

    public MyCommentAdapter(Context context, ArrayList<JSONObject> resource) {

        // The same list reference is handed to ArrayAdapter and kept in data; getView and update
        // use data directly.
        super(context, R.layout.my_comments_child_layout, resource);

        this.context = context;

        this.data = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(R.layout.my_comments_child_layout, parent, false);

            holder = new ViewHolder();

            holder.commentTitle = (TextView) convertView.findViewById(R.id.txtCommentTitle);

            holder.postedOn = (TextView) convertView.findViewById(R.id.txtPostedOn);

            holder.date = (TextView) convertView.findViewById(R.id.txtDate);

            holder.editButton = (ImageView) convertView.findViewById(R.id.btnEdit);

            convertView.setTag(holder);

        } else {

            // A recycled row already carries its holder, set by setTag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONObject object = data.get(position);

        try {

            // The anonymous save callback below needs a final reference to this row's holder.
            final ViewHolder finalHolder = holder;

            holder.editButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            // Html.fromHtml treats a plain newline as whitespace, so each "\n" becomes "<br/>" to
            // keep the line breaks.
            holder.commentTitle.setText(Html.fromHtml(object.getString("title").replaceAll("\n", "<br/>")));

            holder.postedOn.setText(Html.fromHtml(object.getString("comment").replaceAll("\n", "<br/>")));

            GradientDrawable bgShape = Utils.getRoundedDrawable(Color.WHITE);

            // Color.parseColor throws IllegalArgumentException on an unrecognised colour string.
            // The outer catch then shows a toast and leaves the remaining fields of this row
            // unbound.
            bgShape.setColor(Color.parseColor(object.getString("color")));

            holder.postedOn.setBackgroundDrawable(bgShape);

            // The title keeps its layout background and is only tinted with the same colour as the
            // comment box.
            holder.commentTitle.getBackground().setColorFilter(Color.parseColor(object.getString("color")), PorterDuff.Mode.SRC_ATOP);

            holder.date.setText("Last Modified Date: " + Utils.getTimeINAMPMFormat(object.getString("create_date")));

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyCommentsEditDialog dialog = new MyCommentsEditDialog(context, object, new MyCommentsEditDialog.CallBack() {

                        @Override
                        public void save(String newComment) {

                            // The new comment is set as plain text here; the HTML rendering only
                            // comes back when the row is rebound.
                            finalHolder.postedOn.setText(newComment);

                            try {

                                object.put("comment", newComment);

                                // The new timestamp replaces "create_date", so the "Last Modified
                                // Date" line is rebuilt from it on the next rebind.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm aa");

                                Calendar c = Calendar.getInstance();

                                String currentDate = sdf.format(c.getTime());

                                object.put("create_date", currentDate);

                                notifyDataSetChanged();

                            } catch (Exception ex) {

                            }
                        }
                    });

                    dialog.show();
                }
            });

        } catch (Exception e) {

            Utils.showToast(context, e.getMessage());
        }

        return convertView;
    }

    /**
     * New comments go to the top. Notifying a data change forces every row to rebind, because
     * positions shift by one.
     */
    public void update(JSONObject newObject) {

        data.add(0, newObject);

        notifyDataSetChanged();
    }

    /**
     * Holds the four child views, looked up once per inflated row, so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder {

        TextView commentTitle;

        TextView postedOn;

        TextView date;

        ImageView editButton;
    }

}
