/*
 * Shows a list of JSON records in a RecyclerView, either as service categories or as service
 * providers, depending on the type passed to the constructor. onCreateViewHolder picks a row
 * layout and holder class from that type, and onBindViewHolder hands each holder the record at its
 * position in the current list. A Filter swaps that current list for a case-insensitive substring
 * match on a name field, drawn from a snapshot taken at construction. Rows load icons through the
 * app's shared Volley ImageLoader. Clicks either go to the supplied listener or open a dialog
 * through the app controller.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import dialogs.ServiceList_LocalBizDialog;
import dialogs.ServiceSubList_LocalBizDialog;

import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;
import model.Controller;

import my_interface.OnItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

import views.FastScrollRecyclerViewInterface;
import views.MyRatingBar;

public class ServicesList_LocalBizAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, FastScrollRecyclerViewInterface
{

    /**
     * Integer ids shared by two switches: the adapter-type check (SERVICES_ADAPTER,
     * SERVICES_PROVIDER) and the item-type cases in onCreateViewHolder (SERVICES_STATUS,
     * LOCAL_BIZ).
     */
    public static final int SERVICES_STATUS = 111;
    public static final int SERVICES_PROVIDER = 124;
    public static final int SERVICES_ADAPTER = 123;
    public static final int LOCAL_BIZ = 222;
    /**
     * Overwritten in the constructor. It decides which layouts are inflated and which JSON key the
     * filter matches on.
     */
    private int adapterType = SERVICES_ADAPTER;
    private final OnItemClickListener itemClickListener;
    /**
     * The list currently shown; getItemCount and onBindViewHolder read from it. It starts as the
     * caller's own list and is replaced by each filter result.
     */
    private ArrayList<JSONObject> data;
    /**
     * Snapshot of the records given at construction. Every filter pass searches this, so clearing
     * the query restores the full set even after earlier narrowing.
     */
    private ArrayList<JSONObject> dataTemp;
    private Context context;
    private Filter fRecords;

    /**
     * The caller's list is kept by reference as data, while dataTemp gets a new ArrayList copy.
     * Items the caller adds later can show up in the display before the first filter pass, but
     * they are never searched.
     */
    public ServicesList_LocalBizAdapter(Context context, ArrayList<JSONObject> data, int adapterType,
                                        OnItemClickListener itemClickListene)
    {
        this.data = data;
        this.context = context;
        this.dataTemp = new ArrayList<>(data);
        this.adapterType = adapterType;
        itemClickListener = itemClickListene;
    }

    public int getAdapterType()
    {
        return adapterType;
    }

    /**
     * Creates one RecordFilter on first use and returns that same instance on later calls.
     */
    @Override
    public Filter getFilter()
    {
        if (fRecords == null)
        {
            fRecords = new RecordFilter();
        }
        return fRecords;
    }

    /**
     * Matches on "service_name" when adapterType is SERVICES_ADAPTER and on
     * "service_provider_name" for any other type.
     */
    private class RecordFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Under the Filter contract this method runs on a worker thread and only builds a new
            // list. The shown data is swapped later in publishResults on the UI thread.
            FilterResults results = new FilterResults();
            // if constraint is empty return the original names
            if (constraint != null && constraint.length() != 0)
            {
                // Loop through the original array and compare each item
                ArrayList<JSONObject> filter = new ArrayList<JSONObject>();
                for (JSONObject obj : dataTemp)
                {
                    // Both sides are upper-cased and trimmed before contains, so the query " plum
                    // " becomes "PLUM" and matches "Plumbing Repair" ("PLUMBING REPAIR"). A record
                    // missing the key throws JSONException, which is caught, so that record is
                    // left out rather than aborting the pass.
                    String temp = null;

                    try
                    {
                        if (adapterType == SERVICES_ADAPTER)
                        {
                            temp = obj.getString("service_name");
                        }
                        else
                        {
                            temp = obj.getString("service_provider_name");
                        }

                        // if it matches then add it to our filtered results
                        if (temp.toUpperCase().trim().contains(constraint.toString().toUpperCase().trim()))
                        {
                            filter.add(obj);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                results.values = filter;
                results.count = filter.size();
            }
            else
            {
                // user removed the search constraint return original array
                results.values = dataTemp;
                results.count = dataTemp.size();
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Replaces the whole backing list, then redraws every row. No per-item change is
            // reported.
            data = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Fast-scroll hook: gives the same fixed title for every position.
     */
    @Override
    public String getTitle(int position)
    {
        String testString = "test";
        return testString;
    }

    @Override
    public HashMap<String, Integer> getMapIndex()
    {
        HashMap<String, Integer> map = new HashMap<>();
        return map;
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int itemType)
    {
        RecyclerView.ViewHolder holder = null;

        if (adapterType == SERVICES_ADAPTER)
        {
            // Inside the SERVICES_ADAPTER branch, any itemType other than SERVICES_STATUS or
            // LOCAL_BIZ falls to default, which inflates the services_localbiz_cell layout with a
            // ViewHolderServices.
            switch (itemType)
            {
                case SERVICES_STATUS:
                    View sStatus = LayoutInflater.from(p.getContext()).inflate(R.layout.service_status_cell, p, false);
                    holder = new ViewHolderServicesStatus(sStatus);
                    break;

                case LOCAL_BIZ:
                    View sLocalBiz = LayoutInflater.from(p.getContext()).inflate(R.layout.services_cell, p, false);
                    holder = new ViewHolderLocalBiz(sLocalBiz);
                    break;

                default:
                    View sService = LayoutInflater.from(p.getContext()).inflate(R.layout.services_localbiz_cell, p,
                            false);
                    holder = new ViewHolderServices(sService);
                    break;
            }
        }
        else if (adapterType == SERVICES_PROVIDER)
        {
            // Every row of a provider list uses the same layout, whatever itemType is.
            View s = LayoutInflater.from(p.getContext()).inflate(R.layout.service_provider_cell, p, false);
            holder = new ViewHolderServiceProvider(s);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if (holder instanceof ViewHolderServicesStatus)
            ((ViewHolderServicesStatus) holder).onBind((data.get(position)));

        if (holder instanceof ViewHolderLocalBiz)
            ((ViewHolderLocalBiz) holder).onBind((data.get(position)));

        if (holder instanceof ViewHolderServices)
            ((ViewHolderServices) holder).onBind((data.get(position)));

        if (holder instanceof ViewHolderServiceProvider)
            ((ViewHolderServiceProvider) holder).onBind((data.get(position)));

    }

    @Override
    public boolean hasFooter()
    {
        return false;
    }

    @Override
    public boolean hasHeader()
    {
        return false;
    }

    /**
     * Row giving a count of requests in progress. A click hands the bound record to
     * itemClickListener, if one was supplied.
     */
    class ViewHolderServicesStatus extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView txtInfo;
        private JSONObject jsonObject;

        public ViewHolderServicesStatus(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
        }

        public void onBind(JSONObject data)
        {
            jsonObject = data;
            try
            {
                // For example, service_in_action 3 shows "3 SERVICE REQUEST IN PROGRESS." because
                // the whole sentence is upper-cased. A missing or non-integer value is caught and
                // leaves the previous text in place.
                int serviceInAction = jsonObject.getInt("service_in_action");
                txtInfo.setText((serviceInAction + " " + "Service Request in Progress.").toUpperCase());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v)
        {
            if (itemClickListener != null)
            {
                itemClickListener.OnItemClicked(jsonObject);
            }
        }
    }

    /**
     * Category-style row filled from the "is_local_dir_icon" and "is_local_dir_name" keys. A click
     * opens ServiceList_LocalBizDialog for the bound record.
     */
    class ViewHolderLocalBiz extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * Handle to the icon request in flight, kept so a recycled holder can cancel it before
         * binding a new record.
         */
        private ImageLoader.ImageContainer imageContainer;
        private ImageView imgServiceIcon;
        private TextView txtServiceName;
        private JSONObject jsonObject;

        public ViewHolderLocalBiz(View itemView)
        {
            super(itemView);
            imgServiceIcon = (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName = (TextView) itemView.findViewById(R.id.txtProviderName);
            itemView.setOnClickListener(this);

        }

        public void onBind(JSONObject data)
        {
            jsonObject = data;
            try
            {
                String url = jsonObject.getString("is_local_dir_icon");
                // Cancelling the earlier request matters because holders are reused. Without it, a
                // slow icon for the previous record could arrive after rebinding and overwrite
                // this row's image.
                if (imageContainer != null)
                    imageContainer.cancelRequest();
                imageContainer = AppController.getInstance().getImageLoader()
                        .get(url, new ImageLoader.ImageListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                            }

                            // Volley may call this once at once with a null bitmap on a cache
                            // miss, then again when loading finishes. Passing null here clears the
                            // image until the real bitmap arrives.
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                            {
                                imgServiceIcon.setImageBitmap(response.getBitmap());
                            }
                        }, 1024, 1024);

                // If getString throws, the name is skipped. The icon request above has already
                // been started.
                txtServiceName.setText(jsonObject.getString("is_local_dir_name").toUpperCase());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v)
        {
            // Open a dialogue
            ServiceList_LocalBizDialog dialog = new ServiceList_LocalBizDialog(context, jsonObject);
            Controller.getInstance().showDialog(dialog);

        }
    }

    /**
     * Category row filled from the "icon" and "category_name" keys. A click opens
     * ServiceSubList_LocalBizDialog for the bound record rather than calling itemClickListener.
     */
    class ViewHolderServices extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageLoader.ImageContainer imageContainer;
        private ImageView imgServiceIcon;
        private TextView txtServiceName;
        private JSONObject jsonObject;

        public ViewHolderServices(View itemView)
        {
            super(itemView);
            imgServiceIcon = (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName = (TextView) itemView.findViewById(R.id.txtProviderName);
            itemView.setOnClickListener(this);

        }

        public void onBind(JSONObject data)
        {
            jsonObject = data;
            try
            {
                String url = jsonObject.getString("icon");
                if (imageContainer != null)
                    imageContainer.cancelRequest();
                // Same cancel-then-reload order as ViewHolderLocalBiz, with both dimensions capped
                // at 1024 so Volley can scale large icons down.
                imageContainer = AppController.getInstance().getImageLoader()
                        .get(url, new ImageLoader.ImageListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                            {
                                imgServiceIcon.setImageBitmap(response.getBitmap());
                            }
                        }, 1024, 1024);

                txtServiceName.setText(jsonObject.getString("category_name").toUpperCase());

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v)
        {
            ServiceSubList_LocalBizDialog dialog = new ServiceSubList_LocalBizDialog(context, jsonObject);
            Controller.getInstance().showDialog(dialog);
        }
    }

    /**
     * Provider row showing service name, provider name, icon, rating and review count, or an
     * in-house label in place of the rating and review count. Clicks go to itemClickListener.
     */
    class ViewHolderServiceProvider extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView imgServiceIcon;
        private TextView txtServiceName;
        private TextView txtProviderName;
        private TextView txtInHouse;
        private TextView txtReviewCount;
        private MyRatingBar ratingBar;
        private JSONObject jsonObject;
        /**
         * Read once per holder from R.dimen.service_icon_padding and applied only to icons of
         * in-house rows.
         */
        int iconPadding;
        private ImageLoader.ImageContainer imageContainer;

        public ViewHolderServiceProvider(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            imgServiceIcon = (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName = (TextView) itemView.findViewById(R.id.txtServiceName);
            txtProviderName = (TextView) itemView.findViewById(R.id.txtProviderName);
            txtInHouse = (TextView) itemView.findViewById(R.id.txtInHouse);
            txtReviewCount = (TextView) itemView.findViewById(R.id.txtReviewCount);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.ratingBar);
            ratingBar.setShowFillOnly(true);
            ratingBar.setGravity(2);

            // Package-private and fixed after construction, so every bind reuses the same pixel
            // size.
            iconPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.service_icon_padding);
        }

        public void onBind(JSONObject data)
        {
            jsonObject = data;
            try
            {

                // An "in_house" value of exactly 0 sets isInHouse, and any other integer leaves it
                // false. If the key is missing, the catch skips the whole bind.
                boolean isInHouse = false;
                int isInHouseInt = jsonObject.getInt("in_house");
                if (isInHouseInt == 0)
                {
                    isInHouse = true;
                }

                // Visibility is set explicitly in both branches because recycled holders keep the
                // last row's state. The rating and review checks below may then hide those views
                // again.
                if (isInHouse)
                {
                    txtReviewCount.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);
                    txtInHouse.setVisibility(View.VISIBLE);
                }
                else
                {
                    txtReviewCount.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.VISIBLE);
                    txtInHouse.setVisibility(View.GONE);
                }

                String url = jsonObject.getString("service_icon");
                // Captured as final so the asynchronous listener uses the value from this bind,
                // not a later one.
                final boolean finalIsInHouse = isInHouse;
                if (imageContainer != null)
                    imageContainer.cancelRequest();
                imageContainer = AppController.getInstance().getImageLoader()
                        .get(url, new ImageLoader.ImageListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                            {
                                Bitmap bm = response.getBitmap();
                                // A null bitmap, such as Volley's immediate cache-miss callback,
                                // shows the dummy profile drawable with no padding.
                                if (bm != null)
                                {
                                    // Non-in-house icons are cropped round by
                                    // Utils.getCircularBitmap, with background and padding
                                    // cleared. In-house icons keep their own shape, set inside the
                                    // service_circle background and inset by iconPadding.
                                    if (!finalIsInHouse)
                                    {
                                        imgServiceIcon.setBackgroundDrawable(null);
                                        imgServiceIcon.setPadding(0, 0, 0, 0);
                                        bm = Utils.getCircularBitmap(bm);
                                        imgServiceIcon.setImageBitmap(bm);
                                    }
                                    else
                                    {
                                        imgServiceIcon.setBackgroundResource(R.drawable.service_circle);
                                        imgServiceIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                                        imgServiceIcon.setImageBitmap(bm);
                                    }
                                }
                                else
                                {
                                    imgServiceIcon.setPadding(0, 0, 0, 0);
                                    imgServiceIcon.setImageResource(R.drawable.service_dummy_profile);
                                }

                            }
                        }, 1024, 1024);

                txtServiceName.setText(jsonObject.getString("service_name").toUpperCase());
                txtProviderName.setText(jsonObject.getString("service_provider_name"));

                // A rating of 0 or less hides the bar. This happens after the visibility block, so
                // a non-in-house row with no rating ends up showing neither the bar nor the
                // in-house label.
                int rating = jsonObject.getInt("rating");

                if (rating > 0)
                    ratingBar.setRating(rating);
                else
                    ratingBar.setVisibility(View.GONE);

                // For example, review 12 shows "12 reviews". A count of 0 or less hides the text
                // view.
                int review = jsonObject.getInt("review");

                if (review > 0)
                    txtReviewCount.setText(review + " reviews");
                else
                    txtReviewCount.setVisibility(View.GONE);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v)
        {
            if (itemClickListener != null)
            {
                itemClickListener.OnItemClicked(jsonObject);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }
}
