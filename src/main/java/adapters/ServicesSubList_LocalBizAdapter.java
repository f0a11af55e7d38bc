/*
 * Binds a list of JSON objects into RecyclerView rows whose cell is chosen by adapterType. In
 * SERVICES_ADAPTER mode the cell depends on the view type: a status cell, a local-directory cell
 * or a services cell. In SERVICES_PROVIDER mode every row is a provider cell. Each holder's onBind
 * stores its row object, fills the text and asks the app-wide Volley ImageLoader for the icon,
 * cancelling that holder's previous request first. Clicks either go to the OnItemClickListener or
 * open a dialog through Controller. RecordFilter searches dataTemp, a copy taken at construction,
 * and swaps the shown list data for the result.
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
import dialogs.ServiceSubList_LocalBizDialog_Details;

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

/**
 * Adapter to show Services of LocalBiz
 */
public class ServicesSubList_LocalBizAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable,FastScrollRecyclerViewInterface{

    /**
     * View-type values that onCreateViewHolder compares viewType against while adapterType is
     * SERVICES_ADAPTER; any other viewType falls through to the services cell.
     */
    public static final int SERVICES_STATUS = 111;
    public static final int LOCAL_BIZ = 222;
    /**
     * Values for adapterType: SERVICES_ADAPTER picks among the status, local-directory and
     * services cells, while SERVICES_PROVIDER always builds provider cells.
     */
    public static final int SERVICES_ADAPTER = 123;
    public static final int SERVICES_PROVIDER = 124;
    /**
     * Rows currently shown. getItemCount and onBindViewHolder read it, and
     * RecordFilter.publishResults replaces it with each filter result.
     */
    private ArrayList<JSONObject> data;
    /**
     * Copy of the constructor list, taken once. Every filter pass searches it as the full set, so
     * later changes to the caller's list are not seen by the filter.
     */
    private ArrayList<JSONObject> dataTemp;
    private Context context;
    private int adapterType = SERVICES_ADAPTER;

    private Filter fRecords;
    /**
     * Receives clicks from status and provider rows; when it is null, those clicks do nothing.
     */
    private final OnItemClickListener itemClickListener;

    /**
     * data shares the caller's list until the first filter result replaces it, while dataTemp is
     * an independent copy.
     */
    public ServicesSubList_LocalBizAdapter(Context context, ArrayList<JSONObject> jsonArray, int adapterType, OnItemClickListener onItemClickHandler) {
        this.data = jsonArray;
        this.context = context;
        this.dataTemp = new ArrayList<>(jsonArray);
        this.adapterType = adapterType;
        this.itemClickListener = onItemClickHandler;
    }

    public int getAdapterType() {
        return adapterType;
    }

    @Override
    public Filter getFilter()
    {
        // Built lazily and then kept, so every getFilter call returns the same RecordFilter.
        if(fRecords== null)
        {
            fRecords= new ServicesSubList_LocalBizAdapter.RecordFilter();
        }
        return fRecords;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        HashMap<String, Integer> mapIndex = new HashMap<>();
        return mapIndex;
    }

    @Override
    public String getTitle(int position) {
        return "test";
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class, which onCreateViewHolder chose. Each onBind keeps the
        // row object, so that holder's click handler acts on the row it last showed.
        if (holder instanceof ViewHolderServicesStatus) {
            ((ViewHolderServicesStatus) holder).onBind(data.get(position));
        }

        if (holder instanceof ViewHolderLocalBiz) {
            ((ViewHolderLocalBiz) holder).onBind(data.get(position));
        }

        if (holder instanceof ViewHolderServices) {
            ((ViewHolderServices) holder).onBind(data.get(position));
        }

        if (holder instanceof ViewHolderServiceProvider) {
            ((ViewHolderServiceProvider) holder).onBind(data.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // adapterType is fixed at construction, so all holders of one adapter instance come from
        // the same branch.
        if (adapterType == SERVICES_ADAPTER) {

            switch (viewType) {

                case SERVICES_STATUS:
                    View viewServiceStatus = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_status_cell, parent, false);
                    viewHolder = new ServicesSubList_LocalBizAdapter.ViewHolderServicesStatus(viewServiceStatus);
                    break;

                case LOCAL_BIZ:
                    View viewLocalBiz = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_cell, parent, false);
                    viewHolder = new ServicesSubList_LocalBizAdapter.ViewHolderLocalBiz(viewLocalBiz);
                    break;

                default:
                    View viewServices = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_localbiz_cell, parent, false);
                    viewHolder = new ServicesSubList_LocalBizAdapter.ViewHolderServices(viewServices);
                    break;
            }

        } else if (adapterType == SERVICES_PROVIDER) {
            View viewProvider = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_provider_cell, parent, false);
            viewHolder = new ServicesSubList_LocalBizAdapter.ViewHolderServiceProvider(viewProvider);
        }

        return viewHolder;
    }

    /**
     * Status row: shows the in-progress count and forwards clicks to itemClickListener.
     */
    class ViewHolderServicesStatus extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtInfo;
        private JSONObject jsonObject;

        public ViewHolderServicesStatus(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
        }

        public void onBind(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            try {
                // Only the literal is upper-cased, so a service_in_action of 3 gives "3 SERVICE
                // REQUEST IN PROGRESS.". A missing or non-integer value leaves whatever text the
                // reused view had.
                txtInfo.setText(jsonObject.getInt("service_in_action") + " Service Request in Progress.".toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {//Item click

            if (itemClickListener != null) {
                itemClickListener.OnItemClicked(jsonObject);
            }
        }
    }

    /**
     * Local-directory row: the icon and name come from is_local_dir_icon and is_local_dir_name,
     * and a click opens ServiceList_LocalBizDialog for this row through Controller.
     */
    class ViewHolderLocalBiz extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageLoader.ImageContainer imageContainer;
        private ImageView imgServiceIcon;
        private TextView txtServiceName;
        private JSONObject jsonObject;

        public ViewHolderLocalBiz(View itemView) {
            super(itemView);
            imgServiceIcon = (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName = (TextView) itemView.findViewById(R.id.txtProviderName);
            itemView.setOnClickListener(this);
        }

        public void onBind(JSONObject jsonObject) {

            this.jsonObject = jsonObject;
            try {

                String url = jsonObject.getString("is_local_dir_icon");

                // The loader answers asynchronously, so the request of the row this holder showed
                // before is cancelled first. A null bitmap clears the icon.
                if (imageContainer != null)
                    imageContainer.cancelRequest();
                // The two 1024 arguments cap the decoded bitmap's width and height. The returned
                // container is kept so the next bind can cancel it.
                imageContainer = AppController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        final Bitmap bitmap = response.getBitmap();
                        imgServiceIcon.setImageBitmap(bitmap);
                    }
                }, 1024, 1024);

                // A missing is_local_dir_icon key throws before this line, so the name keeps the
                // reused view's old text.
                txtServiceName.setText(jsonObject.getString("is_local_dir_name").toUpperCase());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {//Item click

            ServiceList_LocalBizDialog serviceListLocalBizDialog = new ServiceList_LocalBizDialog(context, jsonObject);
            Controller.getInstance().showDialog(serviceListLocalBizDialog);

        }
    }

    /**
     * Services row: the same icon handling as the local-directory row, but reading icon and
     * party_name. A click opens ServiceSubList_LocalBizDialog_Details for this row.
     */
    class ViewHolderServices extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageLoader.ImageContainer imageContainer;
        private ImageView imgServiceIcon;
        private TextView txtServiceName;
        private JSONObject jsonObject;

        public ViewHolderServices(View itemView) {
            super(itemView);
            imgServiceIcon = (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName = (TextView) itemView.findViewById(R.id.txtProviderName);
            itemView.setOnClickListener(this);
        }

        public void onBind(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            try {

                String url = jsonObject.getString("icon");

                if (imageContainer != null)
                    imageContainer.cancelRequest();
                imageContainer = AppController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        // Volley calls onResponse at once with a null bitmap when the image is not
                        // cached, so the icon stays blank until the download arrives.
                        final Bitmap bitmap = response.getBitmap();
                        imgServiceIcon.setImageBitmap(bitmap);
                    }
                }, 1024, 1024);

                txtServiceName.setText(jsonObject.getString("party_name").toUpperCase());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {//Item click

            ServiceSubList_LocalBizDialog_Details dialogeServiceDetails = new ServiceSubList_LocalBizDialog_Details(context, jsonObject);
            Controller.getInstance().showDialog(dialogeServiceDetails);
        }
    }

    /**
     * Provider row: shows the service and provider names, either an in-house label or a rating and
     * review count, and an icon styled by the in_house flag. Clicks go to itemClickListener.
     */
    class ViewHolderServiceProvider extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageLoader.ImageContainer imageContainer;
        private ImageView imgServiceIcon;
        private TextView txtServiceName;
        private TextView txtProviderName;
        private TextView txtInHouse;
        private TextView txtReviewCount;
        private MyRatingBar ratingBar;
        /**
         * Padding in pixels, read from a dimension resource and applied around the icon only when
         * it is drawn on the circle background.
         */
        int iconPadding;

        private JSONObject jsonObject;

        public ViewHolderServiceProvider(View itemView) {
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
            iconPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.service_icon_padding);
        }

        public void onBind(JSONObject jsonObject) {

            this.jsonObject = jsonObject;

            boolean isInHouse = false;

            try {

                // isInHouse is true when in_house is 0. Visibility of all three views is set on
                // every bind because holders are reused, and this must come before the rating and
                // review checks, which may hide their view again.
                isInHouse = jsonObject.getInt("in_house") == 0;

                if (isInHouse) { //in house service provider

                    txtReviewCount.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);

                    txtInHouse.setVisibility(View.VISIBLE);
                } else {

                    txtReviewCount.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.VISIBLE);

                    txtInHouse.setVisibility(View.GONE);
                }

                String url = jsonObject.getString("service_icon");

                // The anonymous listener needs an effectively final copy of the flag.
                final boolean finalIsInHouse = isInHouse;

                if (imageContainer != null)
                    imageContainer.cancelRequest();
                imageContainer = AppController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

                        final Bitmap bitmap = response.getBitmap();

                        // With a bitmap and isInHouse false, the background and padding are
                        // cleared and the image is cropped to a circle. With isInHouse true, the
                        // plain bitmap sits padded on the service_circle background.
                        if (bitmap != null) {

                            if (!finalIsInHouse) {

                                imgServiceIcon.setBackgroundDrawable(null);//remove existed background if any

                                imgServiceIcon.setPadding(0, 0, 0, 0);//remove padding

                                //show circular image
                                Bitmap bitmapCircular = Utils.getCircularBitmap(bitmap);
                                imgServiceIcon.setImageBitmap(bitmapCircular);

                            } else {

                                imgServiceIcon.setBackgroundResource(R.drawable.service_circle);
                                imgServiceIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                                imgServiceIcon.setImageBitmap(bitmap);
                            }

                        } else {
                            // A null bitmap, including Volley's immediate answer for an uncached
                            // image, shows service_dummy_profile with no padding; the background
                            // is not changed here.
                            imgServiceIcon.setPadding(0, 0, 0, 0);//remove padding
                            imgServiceIcon.setImageResource(R.drawable.service_dummy_profile);
                        }
                    }
                }, 1024, 1024);

                txtServiceName.setText(jsonObject.getString("service_name").toUpperCase());
                txtProviderName.setText(jsonObject.getString("service_provider_name"));

                // getInt truncates a fractional rating such as 4.5 to 4. A rating of 0 or below
                // hides the bar even when in_house is not 0: in_house 1, rating 0, review 5 shows
                // no bar and "5 reviews".
                int rating = jsonObject.getInt("rating");

                if (rating > 0) {
                    ratingBar.setRating(rating);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }

                // The same rule applies to reviews: 0 or less hides the count, otherwise 12 shows
                // "12 reviews".
                int reviewCount = jsonObject.getInt("review");

                if (reviewCount > 0) {
                    txtReviewCount.setText(reviewCount + " reviews");
                } else {
                    txtReviewCount.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.OnItemClicked(jsonObject);
            }
        }
    }

    /**
     * As with any android.widget.Filter, performFiltering runs on a worker thread and
     * publishResults on the UI thread.
     */
    private class RecordFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns dataTemp itself rather than a copy, restoring the
            // full list.
            if (constraint != null && constraint.length() != 0) {

                ArrayList<JSONObject> filteredList = new ArrayList<JSONObject>();

                for (JSONObject obj : dataTemp) {

                    try {
                        // The match key is party_name for SERVICES_ADAPTER and
                        // service_provider_name for every other type. Entries missing that key are
                        // skipped.
                        String key = "party_name";
                        if (adapterType != SERVICES_ADAPTER) {
                            key = "service_provider_name";
                        }
                        // Case-insensitive substring match after trimming both sides: the
                        // constraint " ab " becomes "AB" and keeps a row whose name is "Lab Corp".
                        if (obj.getString(key).toUpperCase().trim()
                                .contains(constraint.toString().toUpperCase().trim())) {
                            filteredList.add(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                results.values = dataTemp;
                results.count = dataTemp.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // data now points at the result list, and getItemCount and binding follow it after
            // notifyDataSetChanged.
            data = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
