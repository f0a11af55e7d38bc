/*
 * Feeds a RecyclerView with rows built from JSONObject records, in one of two modes chosen by
 * adapterType: a services list with a status row and an optional local-directory row, or a
 * service-provider list. getItemViewType picks a row kind, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder passes the row's JSON to that holder's onBind, which fills
 * the text and starts a Volley image load through AppController's shared ImageLoader. A name
 * filter searches the copy of the list taken at construction, swaps in the matching rows and
 * redraws. Clicks on service, status and provider rows go to the OnItemClickListener given to the
 * constructor, while the local-directory row opens VendorListingActivity itself.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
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
import com.branodex.VendorListingActivity;

import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;

import my_interface.OnItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

import views.FastScrollRecyclerViewInterface;
import views.MyRatingBar;

public class ServicesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, FastScrollRecyclerViewInterface {
    /**
     * SERVICES_ADAPTER and SERVICES_PROVIDER are values for adapterType; SERVICES_STATUS and
     * LOCAL_BIZ are view types, distinct from the default type 0 that the base getItemViewType
     * returns for ordinary rows.
     */
    public static final int SERVICES_ADAPTER    =123;
    public static final int SERVICES_PROVIDER   =124;
    public static final int SERVICES_STATUS     =111;
    public static final int LOCAL_BIZ           =222;
    private Context context;
    private String is_local;
    /**
     * data is the list currently shown and may be replaced by the filter; dataTemp is a copy made
     * in the constructor, so every filter pass searches it and an empty query restores it.
     */
    private ArrayList<JSONObject> data, dataTemp;
    private int adapterType = SERVICES_ADAPTER;
    private Filter fRecords;
    /**
     * May be null; every holder that forwards clicks checks it first.
     */
    private final OnItemClickListener itemClickListener;

    public int getAdapterType() {
        return adapterType;
    }

    // While unfiltered, row 0 is the status row and row 1 the local directory row (if enabled)
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Equal sizes stand in for "no filter applied", so a query that matches every row also
        // keeps the status and local rows. In SERVICES_PROVIDER mode these types are still
        // returned but onCreateViewHolder ignores them.
        if(position==0 && data.size()==dataTemp.size()) {
            type = SERVICES_STATUS;
        } else if(position==1 && data.size()==dataTemp.size() && is_local.equals("1")){
            type = LOCAL_BIZ;

        }
        return type;
    }

    /**
     * The data list passed in is kept as the shown list, while dataTemp gets its own copy at this
     * moment; later changes to the caller's list reach data but not the filter source.
     */
    public ServicesListAdapter(Context context,String is_local, ArrayList<JSONObject> data, int adapterType, OnItemClickListener itemClickListener){
        this.data = data;
        this.context = context;
        this.dataTemp = new ArrayList<>(data);
        this.adapterType=adapterType;
        this.itemClickListener = itemClickListener;
        this.is_local=is_local;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so repeated getFilter calls share one RecordFilter.
        if(fRecords==null){
            fRecords = new RecordFilter();
        }

        return fRecords;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // In services mode the view type decides the holder; any type other than the two special
        // ones, including the default 0, becomes a plain service row. The local row reuses the
        // services_cell layout.
        if(adapterType==SERVICES_ADAPTER) {
            switch (viewType){
                case LOCAL_BIZ:   return new ViewHolderLocalBiz(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.services_cell,parent,false));
                case SERVICES_STATUS:   return new ViewHolderServicesStatus(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.service_status_cell,parent,false));

            }
            return new ViewHolderServices(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.services_cell,parent,false));
        }
        // Provider mode uses one holder for every position, whatever the view type.
        if(adapterType==SERVICES_PROVIDER) return new ViewHolderServiceProvider(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.service_provider_cell,parent,false));

        // Reached only for an adapterType other than the two handled modes.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The four holder classes are unrelated, so at most one of these checks matches any
        // holder.
        if(holder instanceof  ViewHolderServicesStatus){
            ((ViewHolderServicesStatus) holder).onBind(data.get(position));
        }
        if(holder instanceof  ViewHolderLocalBiz){
            ((ViewHolderLocalBiz) holder).onBind(data.get(position));
        }
        if(holder instanceof  ViewHolderServices){
            ((ViewHolderServices) holder).onBind(data.get(position));
        }
        if(holder instanceof  ViewHolderServiceProvider){
            ((ViewHolderServiceProvider) holder).onBind(data.get(position));
        }
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * A new empty map is built on each call.
     */
    @Override
    public HashMap<String, Integer> getMapIndex() {
        HashMap<String, Integer> mapIndex = new HashMap<>();
        return mapIndex;
    }

    @Override
    public String getTitle(int position) {
        return "test";
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread,
     * which is why the list swap and notifyDataSetChanged sit in publishResults.
     */
    private class RecordFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();


            // With no query, the result is dataTemp itself rather than a copy, so after
            // publishing, data and dataTemp are the same list object.
            if(constraint==null || constraint.length()==0){
                filterResults.values=dataTemp;
                filterResults.count=dataTemp.size();
            }
            else{

                ArrayList<JSONObject> tempData = new ArrayList<>();
                for(JSONObject option:dataTemp){

                    try {
                        // The search key follows the mode: service_name for services,
                        // service_provider_name for providers.
                        String name= option.getString(adapterType==SERVICES_ADAPTER ? "service_name" : "service_provider_name");
                        // Matching is a case-insensitive substring test on both trimmed values.
                        // For example, the query " plu " becomes "PLU", and a name "Plumbing"
                        // becomes "PLUMBING", which contains it, so that row is kept.
                        if(name.toUpperCase().trim().contains(constraint.toString().toUpperCase().trim())){
                            tempData.add(option);
                        }
                    } catch (JSONException e) {
                        // A row without the key throws here and is left out of the results, while
                        // the other rows are still checked.
                        e.printStackTrace();
                    }

                }
                filterResults.values=tempData;
                filterResults.count=tempData.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list wholesale, which changes data.size() and so switches
            // getItemViewType's special first rows on or off.
            data = (ArrayList<JSONObject>)results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Plain service row showing an icon and the upper-cased service_name; a click reports the
     * bound record.
     */
    class ViewHolderServices extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtServiceName;
        private ImageView imgServiceIcon;
        private JSONObject jsonObject;
        private ImageLoader.ImageContainer imageRequest;
        public ViewHolderServices(View itemView) {
            super(itemView);
            imgServiceIcon= (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName= (TextView) itemView.findViewById(R.id.txtProviderName);

            itemView.setOnClickListener(this);
        }

        /**
         * Runs again each time RecyclerView recycles this holder for another position, so every
         * field is overwritten here.
         */
        public void onBind(JSONObject jsonObject){
            this.jsonObject=jsonObject;
            try {
               String icon_url=jsonObject.getString("service_icon");
                // The image is requested at a maximum of 1024x1024. Any request from the previous
                // binding is cancelled first so its result cannot reach this cell.
                if(imageRequest!=null) imageRequest.cancelRequest();
                imageRequest = AppController.getInstance().getImageLoader().get(icon_url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        // Volley's ImageLoader first reports a cache miss at once with a null
                        // bitmap, so this also clears a recycled cell's old icon while the real
                        // image loads. Errors leave the image as it is.
                        imgServiceIcon.setImageBitmap(imageContainer.getBitmap());
                    }
                }, 1024, 1024);
                txtServiceName.setText(jsonObject.getString("service_name").toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {

            // jsonObject is whatever the last onBind stored; before any bind it is null.
            if(itemClickListener!=null){
                itemClickListener.OnItemClicked(jsonObject);
            }
        }
    }


    /**
     * Local-directory row built from the is_local_dir_* fields; unlike the other rows, its click
     * is handled here and does not reach itemClickListener.
     */
    class ViewHolderLocalBiz extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtServiceName;
        private ImageView imgServiceIcon;
        private JSONObject jsonObject;
        private String url;
        public ViewHolderLocalBiz(View itemView) {
            super(itemView);
            imgServiceIcon= (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName= (TextView) itemView.findViewById(R.id.txtProviderName);

            itemView.setOnClickListener(this);
        }

        public void onBind(JSONObject jsonObject){
            this.jsonObject=jsonObject;
            try {
               String icon_url=jsonObject.getString("is_local_dir_icon");
                url=jsonObject.getString("is_local_dir_url");
                // The returned container is not kept, so this load is not cancelled when the
                // holder is rebound.
                AppController.getInstance().getImageLoader().get(icon_url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        imgServiceIcon.setImageBitmap(imageContainer.getBitmap());

                    }
                }, 1024, 1024);
                txtServiceName.setText(jsonObject.getString("is_local_dir_name").toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {

            // Uses the adapter's constructor Context to start the activity, passing the
            // is_local_dir_url value saved in onBind as the "url" extra.
            Intent intent=new Intent(context,VendorListingActivity.class);
            intent.putExtra("url",url);
            context.startActivity(intent);
        }
    }


    /**
     * Status row whose text reports the record's service_in_action count; a click reports the
     * bound record.
     */
    class ViewHolderServicesStatus extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtInfo;
        private JSONObject jsonObject;
        public ViewHolderServicesStatus(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtInfo= (TextView) itemView.findViewById(R.id.txtInfo);
        }



        public void onBind(JSONObject jsonObject){
            this.jsonObject=jsonObject;
            try {

                // toUpperCase applies only to the literal before the concatenation, so a count of
                // 3 shows as "3 SERVICE REQUEST IN PROGRESS.".
                txtInfo.setText(jsonObject.getInt("service_in_action")+
                        " Service Request in Progress.".toUpperCase());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {

            if(itemClickListener!=null){
                itemClickListener.OnItemClicked(jsonObject);
            }
        }
    }


    /**
     * Provider row showing icon, service and provider names, rating and review count, with a
     * different layout when in_house is 0.
     */
    class ViewHolderServiceProvider extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtServiceName, txtProviderName, txtInHouse, txtReviewCount;
        private ImageView imgServiceIcon;
        private JSONObject jsonObject;
        private MyRatingBar ratingBar;
        private ImageLoader.ImageContainer imageRequest;
        /**
         * Pixel size of R.dimen.service_icon_padding, read once per holder and applied around the
         * icon on the in_house 0 branch.
         */
        int iconPadding;
        public ViewHolderServiceProvider(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imgServiceIcon= (ImageView) itemView.findViewById(R.id.imgSeviceIcon);
            txtServiceName= (TextView) itemView.findViewById(R.id.txtServiceName);
            txtProviderName= (TextView) itemView.findViewById(R.id.txtProviderName);
            txtInHouse= (TextView) itemView.findViewById(R.id.txtInHouse);
            txtReviewCount= (TextView) itemView.findViewById(R.id.txtReviewCount);
            ratingBar= (MyRatingBar) itemView.findViewById(R.id.ratingBar);
            ratingBar.setShowFillOnly(true);
            ratingBar.setGravity(2);
            iconPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.service_icon_padding);
        }


        public void onBind(JSONObject jsonObject){
            this.jsonObject=jsonObject;
            try {

                // Visibility is set on both branches because a recycled holder keeps whatever the
                // previous record left. When in_house is 0, the rating and review count are hidden
                // and the in-house label is shown.
                int in_house = jsonObject.getInt("in_house");
                boolean isInHouse = in_house==0;
                if(isInHouse){
                    txtReviewCount.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);
                    txtInHouse.setVisibility(View.VISIBLE);
                } else {
                    txtReviewCount.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.VISIBLE);
                    txtInHouse.setVisibility(View.GONE);
                }
                String icon_url=jsonObject.getString("service_icon");
                if(imageRequest!=null) imageRequest.cancelRequest();
                imageRequest = AppController.getInstance().getImageLoader().get(icon_url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        // The immediate cache-miss callback carries a null bitmap and takes the
                        // placeholder branch, so a placeholder shows until the real image arrives.
                        Bitmap bitmap = imageContainer.getBitmap();
                        if(bitmap!=null) {
                            // isInHouse is captured from onBind. A non-zero in_house gives a
                            // cropped circular bitmap with no background or padding; in_house 0
                            // shows the bitmap unchanged inside the service_circle background,
                            // inset by iconPadding.
                            if (!isInHouse) {
                                imgServiceIcon.setBackgroundDrawable(null);
                                imgServiceIcon.setPadding(0,0,0,0);
                                imgServiceIcon.setImageBitmap(Utils.getCircularBitmap(bitmap));
                            } else {
                                imgServiceIcon.setBackgroundResource(R.drawable.service_circle);
                                imgServiceIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                                imgServiceIcon.setImageBitmap(bitmap);
                            }
                        } else {
                            // Padding is reset for the placeholder, but the background from an
                            // earlier in_house 0 bind is left in place.
                            imgServiceIcon.setPadding(0,0,0,0);
                            imgServiceIcon.setImageResource(R.drawable.service_dummy_profile);
                        }
                    }
                }, 1024, 1024);
                txtServiceName.setText(jsonObject.getString("service_name").toUpperCase());
                txtProviderName.setText(jsonObject.getString("service_provider_name"));

                // A rating of 0 or less hides the bar even for rows that were just made visible
                // above, so a provider with no rating shows only the review text.
                int rating = jsonObject.getInt("rating");
                if(rating>0) {
                    ratingBar.setRating(rating);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
                // Same rule for reviews: 5 shows "5 reviews", while 0 hides the count. An
                // exception before this point leaves the remaining fields with the previous
                // record's values.
                int review = jsonObject.getInt("review");
                if(review>0) {
                    txtReviewCount.setText(review+" reviews");
                } else {
                    txtReviewCount.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {

            if(itemClickListener!=null){
                itemClickListener.OnItemClicked(jsonObject);
            }
        }
    }
}
