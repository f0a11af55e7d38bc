/*
 * Feeds a dropdown of strings that filters by case-insensitive substring and colors each matching
 * part of the rows shown. The filter, built on first request, searches its own copy of the strings
 * and records the typed text in searchText, which getView passes to highlightText when it binds a
 * row. publishResults rewrites the adapter's items, so data, the list shared with ArrayAdapter,
 * then holds only the matches.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

public class MySearchableArrayAdapter extends ArrayAdapter implements Filterable {
    private ArrayList<String> data;
    private Context context;
    private String searchText;
    public MySearchableArrayAdapter(Context context, ArrayList<String> objects) {
        super(context, android.R.layout.simple_dropdown_item_1line, objects);
        this.context = context;
        this.data = objects;
    }
    private Filter filter;

    @Override
    public Filter getFilter() {
        // Built on the first call and copying data as it is then, so strings added later are not
        // searched.
        if(filter==null)
            filter = new AppFilter<>(data);
        return filter;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;
        TextView textView;
        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null){
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        final String str = data.get(position);
        // The whole row of the built-in one-line dropdown layout is a text view, so the row itself
        // is cast.
        textView = (TextView)v;
        textView.setText(highlightText(searchText, str));
        return v;
    }
    private class AppFilter<T> extends Filter {
        private ArrayList<T> sourceObjects;
        public AppFilter(List<T> objects) {
            // The copy is needed because publishResults clears the adapter's list, which is data
            // itself, while the filter still needs the full set.
            sourceObjects = new ArrayList<T>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }
        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            FilterResults result = new FilterResults();
            if (chars != null) {
                // searchText is updated only for non-null text; a null constraint keeps the old
                // value and returns results with null values, which empty the list.
                searchText = chars.toString();
                String filter = chars.toString().toLowerCase();
                if (filter.length() > 0) {
                    ArrayList<T> filterData = new ArrayList<T>();
                    for (T data : sourceObjects) {
                        if (data.toString().toLowerCase().contains(filter))
                            filterData.add(data);
                    }
                    result.count = filterData.size();
                    result.values = filterData;
                } else {
                    synchronized (this) {
                        // Empty text returns every string, in original order.
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence chars, FilterResults result) {
            // NOTE: this function is *always* called from the UI thread.
            clear();
            if (result != null && result.values != null) {
                List<T> list = (List<T>)result.values;
                for (T object : list) {
                    add((String) object);
                }
                // An empty result invalidates the data set rather than reporting a change.
                if (list.size()> 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    /**
     * Colors every case-insensitive occurrence of search with the rwa_bg color; each search
     * resumes at the end of the last match, so matches never overlap. Example: "Banana" with "an"
     * gets spans 1 to 3 and 3 to 5, then indexOf from 5 returns -1. A null or empty search returns
     * the text unchanged.
     */
    public CharSequence highlightText(String search, final String originalText) {
        if (search == null ||  search.equalsIgnoreCase("")) {
            return originalText;
        }
        CharSequence highlitedText= originalText;
        String normalizedText = originalText.toLowerCase();
        String query = search.toLowerCase();
        int start = normalizedText.indexOf(query);
        if (start >= 0) {
            highlitedText= new SpannableString(originalText);
            while (start >= 0) {
                // Math.min keeps the span inside originalText when lower-casing changes the
                // string's length.
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + search.length(), originalText.length());
                ((SpannableString)highlitedText).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.rwa_bg)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = normalizedText.indexOf(query, spanEnd);
            }
        }

        return highlitedText;
    }
}
