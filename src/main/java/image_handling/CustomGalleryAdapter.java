/*
 * Drives a RecyclerView picker in one of three modes, held in adapterType: a grid of albums, the
 * photos of one album with selection checkboxes, or a list of videos with generated thumbnails. In
 * photo mode, currentAlbumPos chooses which album's photos are counted and bound, and
 * setCurrentAlbumPos refreshes the list. onBackPressed returns to album mode. Photo selection
 * edits the caller's selectedPhotos list in place and is capped at MAX_LIMIT entries, so that list
 * must be supplied before any photo is bound. Video thumbnails are built on a background AsyncTask
 * and kept in thumbnailCache, keyed by file path, and a full rebind follows each one.
 */
package image_handling;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branodex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import views.SquareImageView;
import views.check_box.SmoothCheckBox;

public class CustomGalleryAdapter extends RecyclerView.Adapter {
    public static final int ADAPTER_TYPE_VIDEO=333;
    public static final int ADAPTER_TYPE_PHOTOS=222;
    public static final int ADAPTER_TYPE_ALBUM=111;
    /**
     * Maps a video path to its thumbnail. A null value marks a thumbnail that is still being built
     * or that failed, so the path is not queued again.
     */
    HashMap<String,Bitmap> thumbnailCache=new HashMap<>();
    private int adapterType=ADAPTER_TYPE_ALBUM;
    /**
     * -1 means no album is chosen. Photo mode reads phoneAlbums at this index, so it must hold a
     * valid index before any count or bind happens in that mode.
     */
    private int currentAlbumPos=-1;
    private Vector<CustomGallery.PhoneAlbum> phoneAlbums;
    private Vector<CustomGallery.VideoViewInfo> videoViewInfos;
    private ArrayList<String> selectedPhotos;
    public static final int MAX_LIMIT=10;
    private final Listener listener;

    /**
     * Video-mode constructor. phoneAlbums stays null here, and album and photo modes read it.
     */
    public CustomGalleryAdapter(int adapterType,Vector<CustomGallery.VideoViewInfo> videoViewInfos,Listener listener) {
        this.videoViewInfos = videoViewInfos;
        this.adapterType=adapterType;
        this.listener=listener;
    }

    /**
     * Album and photo constructor. videoViewInfos stays null, and only video mode reads it.
     */
    public CustomGalleryAdapter(Vector<CustomGallery.PhoneAlbum> phoneAlbums,int adapterType,Listener listener) {
        this.phoneAlbums = phoneAlbums;
        this.adapterType=adapterType;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {

        // The count follows the mode. For example, 5 albums in album mode give 5, and photo mode
        // gives the size of the chosen album's photo list. Any other type falls through to the
        // video list.
        return adapterType==ADAPTER_TYPE_ALBUM?phoneAlbums.size():(adapterType==ADAPTER_TYPE_PHOTOS?phoneAlbums.get(currentAlbumPos).getAlbumPhotos().size():videoViewInfos.size());
    }

    @Override
    public int getItemViewType(int position) {

        // This always returns the default type, so onCreateViewHolder picks the holder class from
        // adapterType instead.
        return super.getItemViewType(position);
    }

    /**
     * Returns false when already at the album grid, so the caller can handle Back itself.
     * Otherwise it drops to album mode, clears the album index and returns true.
     */
    public boolean onBackPressed()
    {
        if(adapterType==ADAPTER_TYPE_ALBUM)return  false;
        else {
            adapterType=ADAPTER_TYPE_ALBUM;
            currentAlbumPos=-1;
            return true;
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Album and video modes share ViewHolderAlbum, and adapterType decides which load overload
        // is called.
        if(holder instanceof ViewHolderAlbum){
            if(adapterType==ADAPTER_TYPE_VIDEO) ((ViewHolderAlbum) holder).load(videoViewInfos.get(position),position);
            else ((ViewHolderAlbum) holder).load(phoneAlbums.get(position),position);
        }
        else if(holder instanceof ViewHolderPhotos){
            ((ViewHolderPhotos)holder).load(phoneAlbums.get(currentAlbumPos).getAlbumPhotos().get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder kinds inflate the same cell layout and hide the parts they don't use.
        return adapterType==ADAPTER_TYPE_ALBUM||adapterType==ADAPTER_TYPE_VIDEO?new ViewHolderAlbum(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gallery_cell_view,parent,false)):new ViewHolderPhotos(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gallery_cell_view,parent,false));
    }

    public void setCurrentAlbumPos(int currentAlbumPos) {
        this.currentAlbumPos = currentAlbumPos;
        // A full refresh is used because the whole item list changes along with the album.
        notifyDataSetChanged();
    }

    /**
     * Stored by reference. Taps in ViewHolderPhotos add and remove URIs on this same list, so the
     * caller sees additions without a callback.
     */
    public void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;

    }

    public interface Listener{
        public void onAlbumClicked(int position);
        public void  onRemoveSelection(String url);
    }
    /**
     * Builds the bitmap on a worker thread through doInBackground. onPostExecute then runs on the
     * main thread, writes the result into thumbnailCache and refreshes the list so the waiting
     * holder rebinds with the bitmap.
     */
    class LoadThumbnail extends AsyncTask{
        private String url;

        protected Bitmap createThumbnail(String ...url){
           Bitmap image=null;
            try {
                // The path is saved on the task so that onPostExecute can use it as the cache key.
                this.url=url[0];
                // Any exception is printed and null is returned, which leaves the null placeholder
                // in the cache.
                image= ThumbnailUtils.createVideoThumbnail(url[0], MediaStore.Video.Thumbnails.MICRO_KIND);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return image;
        }
        protected void storeThumbnail(Bitmap image){
            thumbnailCache.put(url,image);
            CustomGalleryAdapter.this.notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createThumbnail((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            storeThumbnail((Bitmap) o);
        }
    }
    class ViewHolderPhotos extends  RecyclerView.ViewHolder{
        private SquareImageView imgPrev;
        private SmoothCheckBox checkBox;
        private String photoUri;

        public ViewHolderPhotos(final View itemView) {
            super(itemView);
            imgPrev= (SquareImageView)itemView.findViewById(R.id.imgPrev);
            checkBox=(SmoothCheckBox)itemView.findViewById(R.id.checkBox);
            checkBox.setOnTouchListener(null);
            itemView.findViewById(R.id.txtName).setVisibility(View.GONE);
            imgPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new selection is refused once MAX_LIMIT (10) URIs are selected, but
                    // unchecking still works. For example, with 10 selected, tapping a checked
                    // photo drops the count to 9.
                    if(!checkBox.isChecked()&&selectedPhotos.size()==MAX_LIMIT){
                        Toast.makeText(itemView.getContext(),"Can't share more than "+MAX_LIMIT+" images.",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The box is toggled first, and its new state decides whether the URI is
                        // added or removed.
                        checkBox.setChecked(!checkBox.isChecked(),false);
                        if(checkBox.isChecked()){
                            selectedPhotos.add(photoUri);
                        }
                        else {
                            selectedPhotos.remove(photoUri);
                            // Only removals are reported to the listener, because additions show
                            // up through the shared list.
                            if(listener!=null)listener.onRemoveSelection(photoUri);
                        }
                    }
                }
            });
        }

        public void load(CustomGallery.PhonePhoto photo) {
            this.photoUri=photo.getPhotoUri();

            // Binding resets the checkbox from the shared list because a recycled holder still
            // shows the previous photo's state.
            if(CustomGalleryAdapter.this.selectedPhotos.contains(photoUri))checkBox.setChecked(true,false);
            else checkBox.setChecked(false,false);
            // The local path is turned into a file URI, and the image is scaled to fit inside
            // 300×300.
            Picasso.with(itemView.getContext()).load("file://"+photoUri).resize(300,300).centerInside().into(imgPrev);
        }
    }
    class ViewHolderAlbum extends  RecyclerView.ViewHolder{
        private SquareImageView imgPrev;
        private TextView txtName;
        /**
         * The adapter position captured at bind time, which is passed to onAlbumClicked.
         */
        private int pos;

        public ViewHolderAlbum(View itemView) {
            super(itemView);
            imgPrev= (SquareImageView)itemView.findViewById(R.id.imgPrev);
            // Album and video cells have no selection box.
            itemView.findViewById(R.id.checkBox).setVisibility(View.GONE);
            txtName=(TextView) itemView.findViewById(R.id.txtName);
            imgPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)listener.onAlbumClicked(pos);
                }
            });
            imgPrev.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public void load(CustomGallery.PhoneAlbum album,int pos) {

            this.pos=pos;
            txtName.setText(album.getName());
            // The cover is cropped to fill 300×300. The callback only logs the outcome.
            Picasso.with(itemView.getContext()).load("file://"+album.getCoverUri()).resize(300,300).centerCrop().into(imgPrev, new Callback() {
                @Override
                public void onSuccess() {

                    Log.d("success","Success");
                }

                @Override
                public void onError() {
                    Log.d("success","fail");

                }
            });
        }
        public void load(CustomGallery.VideoViewInfo info,int pos) {
            this.pos=pos;
            // Video cells show no name.
            txtName.setVisibility(View.GONE);
            // There are three cases. A cached bitmap is shown. A path with a null entry clears the
            // image until its task finishes. A new path gets a null placeholder before its task
            // starts, so rebinds during loading don't start duplicate tasks.
            if(thumbnailCache.containsKey(info.filePath)){
                imgPrev.setImageBitmap(thumbnailCache.get(info.filePath));
            }
            else if(!thumbnailCache.containsKey(info.filePath)){
                thumbnailCache.put(info.filePath,null);
                new LoadThumbnail().execute(new String[]{info.filePath});
            }

        }
    }

}
