/*
 * Lists properties grouped by RWA and tracks which single property is selected. Each row is one
 * group: a header with the RWA name followed by a check box for each property. The selection lives
 * in the adapter's four string fields. Binding a row copies a property's details into them when
 * its id matches the selected id, and a click on an unchecked box replaces them and rebinds every
 * row. A dialog reads the result through the getters.
 */
package my_profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branodex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.check_box.SmoothCheckBox;

public class SelectPropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private JSONArray propertyList;
    /**
     * The selected property id, matched case-insensitively against each "property_id". An empty
     * value means nothing is selected. The other three fields are filled only when a bind finds a
     * match or a box is clicked.
     */
    private String propertyID = "";
    private String rwaId = "";
    private String houseNo = "";
    private String rwaName = "";


    /**
     * list must not be null, because getItemCount reads its length. id is the property shown as
     * selected at first, or an empty string for none.
     */
    public SelectPropertyAdapter(JSONArray list, String id) {
        this.propertyList = list;
        propertyID = id;
    }

    public String getHouseNo() {
        return houseNo;
    }

    @Override
    public int getItemCount() {
        return propertyList.length();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public String getPropertyID() {
        return propertyID;
    }

    public String getRwaId() {
        return rwaId;
    }

    public String getRwaName() {
        return rwaName;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject jsonObject = propertyList.getJSONObject(position);
            ((ViewHolder) holder).init(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row starts as an empty vertical LinearLayout. Its content is built on every bind in
        // ViewHolder.init.
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        return new ViewHolder(linearLayout);
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemView;
        private LayoutInflater inflater;
        private LinearLayout.LayoutParams params;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = (LinearLayout) itemView;
            ((LinearLayout) itemView).setOrientation(LinearLayout.VERTICAL);
            inflater = LayoutInflater.from(itemView.getContext());

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);

        }

        public void init(JSONObject jsonObject) {
            // All children are removed and inflated again on each bind, so a recycled row never
            // keeps the header or check boxes of the group it showed before.
            itemView.removeAllViews();
            try {


                View header = inflater.inflate(R.layout.select_property_header, null);
                ((TextView) header).setText(jsonObject.getString("rwaname"));
                itemView.addView(header, params);

                // Each entry of "property" becomes one child row under the header. A JSONException
                // stops the rest of this group but keeps the rows already added.
                JSONArray property = jsonObject.getJSONArray("property");
                for (int x = 0; x < property.length(); x++) {
                    JSONObject child = property.getJSONObject(x);
                    View view = inflater.inflate(R.layout.select_property_child, null);
                    ((TextView) view.findViewById(R.id.txtHNumber)).setText("House No: " + child.getString("house_no"));

                    SmoothCheckBox checkBox = (SmoothCheckBox) view.findViewById(R.id.checkBox);
                    String id = child.getString("property_id");
                    // The tag holds property id, RWA id, house number and RWA name as a String
                    // array, for example {"12", "3", "A-4", "Green Park"}, read by index.
                    checkBox.setTag(new String[]{id, child.getString("rwa_id"), child.getString("house_no"), jsonObject.getString("rwaname")});
                    checkBox.setOnTouchListener(null);
                    checkBox.setOnClickListener(this);

                    // Binding also copies the matched property's RWA id, house number and RWA name
                    // into the adapter, so the getters return them even if the user never clicks.
                    if (id.compareToIgnoreCase(propertyID) == 0) {
                        checkBox.setChecked(true);
                        String[] split = (String[]) checkBox.getTag();

                        propertyID = split[0];
                        rwaId = split[1];
                        houseNo = split[2];
                        rwaName = split[3];
                    }

                    itemView.addView(view, params);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            SmoothCheckBox checkBox = (SmoothCheckBox) v;
            // A click on a box that is already checked changes nothing, so the selection can be
            // moved to another property but never cleared.
            if (checkBox.isChecked()) return;
            String[] split = (String[]) v.getTag();
            propertyID = split[0];
            rwaId = split[1];
            houseNo = split[2];
            rwaName = split[3];
            // Rebinding every row checks only the box whose id now equals propertyID, which moves
            // the visible check to the new choice.
            SelectPropertyAdapter.this.notifyDataSetChanged();
        }
    }

}
