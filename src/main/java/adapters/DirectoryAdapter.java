/*
 * Shows directory entries held as JSON objects in a RecyclerView, using one of three layouts
 * chosen by TYPE, with an optional header row placed before the data. Each row reads "title" plus
 * either "detail" or "mobile". It turns contact text into tappable links or a dial action, and
 * loads "profilephoto" as a round image. A filter searches a copy of the list taken at
 * construction, swaps in the shown list and rebuilds the name index map exposed to the fast-scroll
 * interface. Item holders can hide and reveal their email and landline fields on tap once
 * setVisibility has counted which fields have text.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dialogs.DirectoryDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CircleTransform;
import utils.Utils;

import views.FastScrollRecyclerViewInterface;

public class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, FastScrollRecyclerViewInterface {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter fRecords;
    /**
     * mDataset is the list currently shown and is replaced by each filter result. mDatasetTemp is
     * a copy taken in the constructor and is what every filter pass searches, so rows added to the
     * caller's list later are not found by filtering.
     */
    private ArrayList<JSONObject> mDataset;
    private ArrayList<JSONObject> mDatasetTemp;

    /**
     * Index map returned by getMapIndex; it starts as the caller's map and is rebuilt from the
     * shown rows after each filter.
     */
    private HashMap<String, Integer> mMapIndex;
    private Context context;
    private ViewHolderHeader header;
    private ViewHolderFooter footer;

    /**
     * Chosen once per adapter; it decides which JSON fields onBindViewHolder reads for every row.
     */
    private TYPE type;

    public DirectoryAdapter(Context context, ArrayList<JSONObject> myDataset, HashMap<String, Integer> mapIndex, TYPE type) {
        this.context = context;
        mDataset = myDataset;
        mMapIndex = mapIndex;
        mDatasetTemp = new ArrayList<JSONObject>(mDataset);
        this.type = type;
    }

    private boolean isPositionFooter(int position) {
        // With a header at 0, the data rows sit at 1 to size, so size + 1 is the slot after the
        // last row.
        return (position == mDataset.size() + 1);
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public Filter getFilter() {
        if (fRecords == null) {
            fRecords = new RecordFilter();
        }
        return fRecords;
    }

    @Override
    public int getItemCount() {
        // Counts the data rows plus one slot each for the header and footer when their holders
        // exist; with 10 rows and a header this returns 11.
        int count = mDataset.size();
        if (hasHeader()) {
            ++count;
        }
        if (hasFooter()) {
            ++count;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer checks come first, and every other position is a data row.
        if (hasHeader() && isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        if (hasFooter() && isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        return mMapIndex;
    }

    @Override
    public String getTitle(int position) {
        // Reads the title at this index of the shown list with no header offset; an empty list or
        // a missing title gives an empty string.
        try {
            if (mDataset.size() > 0) {
                JSONObject object = mDataset.get(position);
                return object.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean hasFooter() {
        return footer != null;
    }

    @Override
    public boolean hasHeader() {
        return header != null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecyclerView.ViewHolder vholder = holder;
        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        if (vholder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final JSONObject object;
            try {
                // Shifts by one when a header sits at position 0, so position 1 maps to the first
                // data row.
                object = mDataset.get(hasHeader() ? position - 1 : position);
                switch (type) {
                    case RESIDENT:
                        String details = object.getString("detail");
                        // Underscores in the detail become line breaks. For example, "A-12_9810_"
                        // shows as "A-12" over "9810", because the final trim drops the trailing
                        // break.
                        details = details.trim().replaceAll("_", "\n").trim();
                        viewHolder.nameView.setText(object.getString("title"));
                        viewHolder.houseNumberView.setText(details);
                        viewHolder.mobileView.setVisibility(View.GONE);
                        viewHolder.landLineView.setVisibility(View.GONE);
                        viewHolder.emailView.setVisibility(View.GONE);
                        // Linkify adds spans for emails and phone numbers found in the details.
                        // stripUnderlines must run after it, because it only replaces spans that
                        // are already there.
                        Linkify.addLinks(viewHolder.houseNumberView, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                        stripUnderlines(viewHolder.houseNumberView);
                        break;
                    case RWA_COMMITTEE:
                        details = object.getString("detail");
                        details = details.trim().replaceAll("_", "\n").trim();
                        // Same as RESIDENT, except the title is trimmed before it is shown.
                        viewHolder.nameView.setText(object.getString("title").trim());
                        viewHolder.houseNumberView.setText(details);
                        viewHolder.mobileView.setVisibility(View.GONE);
                        viewHolder.landLineView.setVisibility(View.GONE);
                        viewHolder.emailView.setVisibility(View.GONE);
                        Linkify.addLinks(viewHolder.houseNumberView, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                        stripUnderlines(viewHolder.houseNumberView);
                        break;
                    case IMPORTANT_NUMBER:
                        String title = object.getString("title");
                        String mobile = object.getString("mobile");
                        viewHolder.nameView.setText(title);
                        viewHolder.houseNumberView.setText(mobile);
                        viewHolder.houseNumberView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dials whatever text the view holds at the moment of the tap.
                                Utils.dialNumber(context, viewHolder.houseNumberView.getText().toString());
                            }
                        });
                        viewHolder.mobileView.setVisibility(View.GONE);
                        viewHolder.landLineView.setVisibility(View.GONE);
                        viewHolder.emailView.setVisibility(View.GONE);
                        break;
                }

                // Rows with an empty photo string load nothing and show the default image instead.
                if (object.getString("profilephoto").length() > 0) {
                    Picasso.with(context).load(object.getString("profilephoto")).fit().transform(new CircleTransform()).into(viewHolder.profilePhotoView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            viewHolder.profilePhotoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_profile));
                        }
                    });
                } else {
                    // Cancels any load still pending for this recycled view, so a photo from an
                    // earlier row cannot arrive after the default image is set.
                    Picasso.with(context).cancelRequest(viewHolder.profilePhotoView);
                    viewHolder.profilePhotoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_profile));
                }
            } catch (JSONException e) {
                // A missing key such as "detail" or "profilephoto" throws, which ends the bind at
                // that point with only the stack trace printed.
                e.printStackTrace();
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView;
        // Header and footer types return the single holder stored in the field rather than a new
        // one, and an unknown type gives null.
        if (viewType == TYPE_HEADER)
            return header;
        if (viewType == TYPE_FOOTER)
            return footer;
        else if (viewType == TYPE_ITEM) {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.directory_child_view, parent, false);
            RecyclerView.ViewHolder vh = new ViewHolder(context, itemLayoutView);
            return vh;
        }
        return null;
    }

    /**
     * Once a header is set, every data row shifts down by one in getItemViewType and
     * onBindViewHolder.
     */
    public void setHeader(View headerView) {
        header = new ViewHolderHeader(headerView);
    }

    private void stripUnderlines(TextView textView) {
        // Works on a copy of the current text. Each link span is removed and replaced by a
        // non-underlined span with the same URL over the same start and end, and then the copy is
        // set back.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        textView.setText(s);
    }

    public static enum TYPE {
        RESIDENT, RWA_COMMITTEE, IMPORTANT_NUMBER
    }

    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public ViewHolderHeader(View v) {
            super(v);
        }
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public ViewHolderFooter(View v) {
            super(v);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView houseNumberView;
        TextView nameView;
        TextView mobileView;
        TextView landLineView;
        TextView emailView;
        ImageView profilePhotoView;
        /**
         * Number of the five text fields that have text, as counted by setVisibility; it stays 0
         * until that method runs.
         */
        int visibleFieldCount;

        public ViewHolder(Context context, View itemLayoutView) {
            super(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            houseNumberView = (TextView) itemLayoutView.findViewById(R.id.txtHno);
            nameView = (TextView) itemLayoutView.findViewById(R.id.txtName);
            mobileView = (TextView) itemLayoutView.findViewById(R.id.txtMobile);
            landLineView = (TextView) itemLayoutView.findViewById(R.id.txtLandLine);
            emailView = (TextView) itemLayoutView.findViewById(R.id.txtEmail);
            profilePhotoView = (ImageView) itemLayoutView.findViewById(R.id.imgProPic);
        }

        private boolean toggle() {
            boolean b = false;

            // With fewer than four filled fields there is nothing to fold, so nothing changes and
            // true is returned; this includes a holder whose count is still 0.
            if (visibleFieldCount < 4) {
                b = true;
                return b;
            }
            // Works as a switch: if either extra field is showing, both are hidden; otherwise each
            // one is shown only when it has text. This path returns false.
            if ((emailView.getVisibility() == View.VISIBLE) || landLineView.getVisibility() == View.VISIBLE) {
                emailView.setVisibility(View.GONE);
                landLineView.setVisibility(View.GONE);
            } else {
                if (emailView.getText().length() > 0)
                    emailView.setVisibility(View.VISIBLE);

                if (landLineView.getText().length() > 0)
                    landLineView.setVisibility(View.VISIBLE);

            }
            return b;
        }

        @Override
        public void onClick(View v) {
            toggle();
        }

        public void setVisibility() {
            // Counts down from five for every empty field while hiding it, then calls toggle. With
            // all five filled, the count is 5 and the email and landline fields, just made
            // visible, are folded away. With only email empty, it is 4 and the landline is folded.
            // With three fields filled, it is 3 and nothing changes.
            visibleFieldCount = 5;
            if (nameView.getText().length() == 0) {
                nameView.setVisibility(View.GONE);
                visibleFieldCount--;
            } else
                nameView.setVisibility(View.VISIBLE);

            if (houseNumberView.getText().length() == 0) {
                houseNumberView.setVisibility(View.GONE);
                visibleFieldCount--;
            } else
                houseNumberView.setVisibility(View.VISIBLE);

            if (mobileView.getText().length() == 0) {
                visibleFieldCount--;
                mobileView.setVisibility(View.GONE);
            } else
                mobileView.setVisibility(View.VISIBLE);

            if (landLineView.getText().length() == 0) {
                visibleFieldCount--;
                landLineView.setVisibility(View.GONE);
            } else
                landLineView.setVisibility(View.VISIBLE);

            if (emailView.getText().length() == 0) {
                visibleFieldCount--;
                emailView.setVisibility(View.GONE);
            } else
                emailView.setVisibility(View.VISIBLE);

            toggle();
        }
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link styling from URLSpan and turns off only the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private class RecordFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty or null query publishes mDatasetTemp itself, so afterwards the shown list
            // and the snapshot are the same object.
            if (constraint == null || constraint.length() == 0) {
                results.values = mDatasetTemp;
                results.count = mDatasetTemp.size();
            } else {
                ArrayList<JSONObject> tempList = new ArrayList<JSONObject>();
                for (JSONObject object : mDatasetTemp) {
                    try {
                        // Upper-cased, trimmed substring test on the title first, with the detail
                        // checked only when the title misses, so each object is added at most
                        // once; for example "sha" matches the title "Asha". An object without a
                        // title is skipped after its stack trace is printed.
                        if (object.getString("title").toUpperCase().trim().contains(constraint.toString().toUpperCase().trim())) {
                            tempList.add(object);
                        } else if (object.getString("detail").toUpperCase().trim().contains(constraint.toString().toUpperCase().trim())) {
                            tempList.add(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                results.values = tempList;
                results.count = tempList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mDataset = (ArrayList<JSONObject>) results.values;
            // The fast-scroll index is built again from the shown rows, so it follows the filter.
            mMapIndex = DirectoryDialog.calculateIndexesForName(mDataset);
            notifyDataSetChanged();
        }
    }
}
