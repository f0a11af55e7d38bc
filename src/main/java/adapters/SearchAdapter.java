/*
 * Binds search result JSON objects to rows with a coloured heading, a title, a description and a
 * read-more label. Heading, title and description are parsed as HTML, with the mode-taking
 * fromHtml on API 24 and later and the single-argument call before that. The read-more label is
 * shown only for headings that match certain string resources or the literal rwa.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.Utils;

public class SearchAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private ArrayList<JSONObject> data ;

    public SearchAdapter(Context context, ArrayList<JSONObject> data) {
        super(context, R.layout.search_view, data);
        this.context = context;
        this.data = data;
    }

    static class ViewHolder{
        TextView genre;
        TextView title;
        TextView desc;
        TextView readMore;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.search_view, parent, false);

            holder = new ViewHolder();

            holder.genre = (TextView) convertView.findViewById(R.id.txtGenre);
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.desc  = (TextView) convertView.findViewById(R.id.txtDesc);
            holder.readMore  = (TextView) convertView.findViewById(R.id.txtReadMore);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = data.get(position);

        try{

            // heading_bgcolor must be a colour string that Color.parseColor accepts; anything else
            // throws, and the row falls into the catch below.
            holder.genre.setBackgroundColor(Color.parseColor(obj.getString("heading_bgcolor")));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.genre.setText(Html.fromHtml(obj.getString("heading").trim(), Html.FROM_HTML_MODE_LEGACY));
                holder.title.setText(Html.fromHtml(obj.getString("title").trim(), Html.FROM_HTML_MODE_LEGACY));
                // The literal "&nbsp;" entity is swapped for a plain space before parsing.
                holder.desc.setText(Html.fromHtml(obj.getString("desc").replaceAll("&nbsp;", " "), Html.FROM_HTML_MODE_LEGACY));
            }
            else{
                holder.genre.setText(Html.fromHtml(obj.getString("heading").trim()));
                holder.title.setText(Html.fromHtml(obj.getString("title").trim()));
                holder.desc.setText(Html.fromHtml(obj.getString("desc").replaceAll("&nbsp;", " ")));

            }
            // Compares the parsed heading text, ignoring case, so markup in heading does not
            // affect the match. INVISIBLE rather than GONE in the else branch keeps the label's
            // space in the row.
            if (holder.genre.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.rwa)) == 0 ||
                    holder.genre.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.spidey_pick)) == 0 ||
                    holder.genre.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.groups)) == 0 ||
                    holder.genre.getText().toString().compareToIgnoreCase("rwa") == 0
                    ) {

                holder.readMore.setVisibility(View.VISIBLE);
            }
            else
                holder.readMore.setVisibility(View.INVISIBLE);

        }catch (Exception ex){
            // The toast includes the whole object so the failing result can be identified.
            Utils.showToast(context, obj.toString() +"Error : " + ex.getMessage());
        }

        return convertView;
    }
}
