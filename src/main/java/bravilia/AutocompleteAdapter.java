/*
 * Fills an autocomplete dropdown with properties fetched from a remote list endpoint as the user
 * types. Filtering stores the typed text, runs a DownloadCountry task that builds the request from
 * that text and the rwaId given to setRwaId, and waits for its list. publishResults then swaps
 * that list into mProperties, which getCount, getItem and getView read instead of the
 * ArrayAdapter's own storage, so setRwaId belongs before the first filter.
 */
package bravilia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import api.Api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutocompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * Holds the current suggestions; only publishResults reassigns it, as a whole list, and
     * nothing mutates it in place.
     */
    private ArrayList<Property> mProperties = new ArrayList<>();
    private CharSequence constraint;

    public AutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    public CharSequence getConstraint() {
        return constraint;
    }

    @Override
    public int getCount() {
        // Counts the fetched list rather than the ArrayAdapter's internal items, so the dropdown
        // shows only what the last filter produced.
        return mProperties.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Recorded before the null check, so clearing the field also resets what
                // getConstraint returns.
                AutocompleteAdapter.this.constraint = constraint;
                if (constraint != null) {
                    ArrayList properties = null;
                    // Starts as the current list: if the task throws or is interrupted, the
                    // existing suggestions are published again unchanged.
                    ArrayList<Property> result = mProperties;
                    try {
                        String s = constraint.toString();
                        // get() blocks this filtering thread until doInBackground returns, so the
                        // network call finishes before the results are built.
                        properties = (ArrayList) new DownloadCountry().execute(new String[]{s}).get();
                        // a failed download yields no list; keep the adapter with an empty one
                        result = properties != null ? properties : new ArrayList<Property>();
                    } catch (Exception e) {
                        Log.d("HUS", "EXCEPTION " + e);
                    }
                    // Now assign the values and count to the FilterResults object
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                // For a null constraint, values stay null and count is 0, so publishResults keeps
                // the old list but invalidates the view.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.values != null) {
                    mProperties = (ArrayList<Property>) results.values;
                }
                // An empty result, such as one from a failed download, invalidates the dropdown
                // instead of refreshing it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Property getItem(int position) {
        return mProperties.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(
                android.R.layout.simple_dropdown_item_1line, parent, false);
        Property property = mProperties.get(position);
        ((TextView) view).setText(property.getName());
        return view;
    }


    private String rwaId;

    public void setRwaId(String rwaId) {
        this.rwaId = rwaId;
    }


    private class DownloadCountry extends AsyncTask {


        @Override
        protected ArrayList doInBackground(Object[] objects) {

            // execute hands its strings over as an Object array; the cast recovers them, and only
            // the first is used as the search term.
            return fetchPropertyList((String[]) objects);
        }

        protected ArrayList fetchPropertyList(String... urls) {
            try {
                // URL-encoding the term as UTF-8 keeps spaces and symbols intact in the query;
                // rwaId is inserted as given.
                String apiUrl = Api.API_PROPERTY_LIST(rwaId, URLEncoder.encode(urls[0], "UTF-8"));

                Log.d("HUS", "JSON RESPONSE URL " + apiUrl);
                URL url = new URL(apiUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder response = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line).append("\n");
                }

                String jstring = response.toString();

                ArrayList list = new ArrayList<>();
                JSONObject json = new JSONObject(jstring);
                // Expects a JSON object whose "block" array holds objects with string fields
                // property_id and block, one Property per element.
                JSONArray allProps = json.getJSONArray("block");
                for (int i = 0; i < allProps.length(); i++) {
                    JSONObject propObj = allProps.getJSONObject(i);
                    Property property = new Property(propObj.getString("property_id"), propObj.getString("block"));

                    list.add(property);
                }
                return list;
            } catch (Exception e) {
                Log.d("HUS", "EXCEPTION " + e);
            }
            // Any failure, from the connection through JSON parsing, ends here with null, which
            // the filter turns into an empty list.
            return null;
        }
    }

}
