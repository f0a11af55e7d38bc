/*
 * Shows previews of chosen images, or of one video, in a RecyclerView, optionally followed by an
 * add cell. adapterType picks the mode: ADD_IMAGE lists each image plus a trailing add cell until
 * 10 images are present, ADAPTER_TYPE_IMAGE lists images only, and ADAPTER_TYPE_VIDEO draws the
 * thumbnail of videoUri in each row. Image cells prefer a bitmap from the caller's croppedImage
 * map and otherwise load the file with Picasso, while video thumbnails are built on an AsyncTask
 * and cached by path. Taps and removals go to the optional Listener; without one, removal edits
 * imagesUri and croppedImage directly.
 */
package image_handling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branodex.R;
import com.squareup.picasso.Picasso;

import image_upload.video.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImagePreviewAdapter extends RecyclerView.Adapter {
    /**
     * ADD_IMAGE serves both as a mode for adapterType and as the view type of the add cell.
     */
    public static final int ADD_IMAGE = 123;
    public static final int ADAPTER_TYPE_IMAGE = 125;
    public static final int ADAPTER_TYPE_VIDEO = 124;
    /**
     * Maps a video path to its thumbnail. A null value means the thumbnail is pending or failed,
     * so it is not requested again.
     */
    HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();
    private final Intent intent;
    private final Context context;
    /**
     * The container that is hidden when the last image is removed. It may be null.
     */
    private final View view;
    /**
     * A caller-owned map from image URI to an edited bitmap. Bitmaps removed through the cross
     * button are recycled.
     */
    private HashMap<String, Bitmap> croppedImage;
    private int adapterType;
    private ArrayList<String> imagesUri;
    private Uri videoUri;
    private Listener listener;

    public ImagePreviewAdapter(Context context, View view, int adapterType) {
        this.context = context;
        this.view = view;
        this.adapterType = adapterType;
        imagesUri = new ArrayList<>();
        // Built as a multi-select pick over external images. Its action is then replaced with
        // ACTION_GET_CONTENT, while the images URI and the multiple flag are kept.
        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);

    }

    @Override
    public int getItemCount() {


        // At 10 images no add cell is counted; otherwise ADD_IMAGE mode adds one. For example, 3
        // images in ADD_IMAGE mode give 4 items, and 10 images give 10.
        return imagesUri.size() == 10 ? imagesUri.size() : (adapterType == ADD_IMAGE ? imagesUri.size() + 1 : imagesUri.size());
    }

    @Override
    public int getItemViewType(int position) {
        // In ADD_IMAGE mode with 3 images, positions 0–2 are image cells and position 3 is the add
        // cell. Other modes use adapterType itself as the view type.
        return adapterType == ADD_IMAGE ? (position < imagesUri.size() ? ADAPTER_TYPE_IMAGE : ADD_IMAGE) : adapterType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add cell has no data, so positions past the list are not bound.
        if (position < imagesUri.size()) ((ViewHolder) holder).load(imagesUri.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than ADD_IMAGE, including the video type, gets the regular preview
        // holder.
        return viewType == ADD_IMAGE ? new ViewHolderAdd(LayoutInflater.from(parent.getContext()).inflate(R.layout.img_preview, parent, false)) : new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.img_preview, parent, false));
    }

    /**
     * No refresh happens here. Counts and view types change on the next notify.
     */
    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public void setCroppedImage(HashMap<String, Bitmap> croppedImage) {
        this.croppedImage = croppedImage;
    }

    /**
     * Replaces the list reference, so the cross button may then edit this caller's list directly.
     */
    public void setImagesUri(ArrayList<String> imagesUri) {
        this.imagesUri = imagesUri;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * In video mode, every row's thumbnail comes from this URI, not from imagesUri.
     */
    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
        notifyDataSetChanged();
    }

    /**
     * Builds the thumbnail in the background. The result goes into thumbnailCache on the main
     * thread, and a full refresh then rebinds the rows waiting on it.
     */
    class LoadThumbnail extends AsyncTask {
        private String url;

        protected Bitmap createThumbnail(String... url) {
            this.url = url[0];
            // A null result is stored as it is, which keeps the placeholder so the path is not
            // retried.
            Bitmap image = ThumbnailUtils.createVideoThumbnail(new File(url[0]).getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            return image;
        }

        protected void storeThumbnail(Bitmap image) {
            thumbnailCache.put(url, image);
            System.gc();
            ImagePreviewAdapter.this.notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createThumbnail((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            storeThumbnail((Bitmap) o);
        }
    }

    interface Listener {
        public void addMore();

        public void onPageClicked(int position);

        public void removeImage(String imgUri);
    }

    class ViewHolderAdd extends RecyclerView.ViewHolder {
        public ViewHolderAdd(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.btnCross).setVisibility(View.GONE);
            itemView.findViewById(R.id.imgVideo).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.addMore();
                    }
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View viewById;
        private View imgVideo;
        private String imgUri;

        public ViewHolder(View itemView) {
            super(itemView);
            // btnAddMore is the preview image view for image and video cells alike.
            viewById = itemView.findViewById(R.id.btnAddMore);
            imgVideo = itemView.findViewById(R.id.imgVideo);
            viewById.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onPageClicked(imagesUri.indexOf(imgUri));

                }
            });
            itemView.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, removal is left to it. Without one, the URI is dropped
                    // here, and its cropped bitmap is taken out of the map before being recycled,
                    // so no later bind draws a recycled bitmap.
                    if (listener != null) listener.removeImage(imgUri);
                    else {
                        imagesUri.remove(imgUri);
                        if(croppedImage!=null) {
                            Bitmap remove = croppedImage.get(imgUri);
                            if ((remove != null)) {
                                croppedImage.remove(imgUri);
                                remove.recycle();
                            }
                        }
                    }

                    // The refresh runs in both cases, and once the list is empty the container
                    // view is hidden.
                    notifyDataSetChanged();
                    if (imagesUri.size() == 0 && view != null) {
                        view.setVisibility(View.GONE);

                    }
                }
            });
            // In video mode a tap on the same preview view also opens the player. Both click
            // listeners are set on btnAddMore, and this second one replaces the first, so it
            // forwards page clicks itself outside video mode.
            itemView.findViewById(R.id.btnAddMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In video mode with no URI set, a tap does nothing.
                    if (adapterType == ADAPTER_TYPE_VIDEO && videoUri != null) {
                        new VideoPlayer(context, videoUri).show();
                    } else if (adapterType != ADAPTER_TYPE_VIDEO && listener != null) {
                        // indexOf on the stored URI gives the current position even after earlier
                        // removals have shifted items.
                        listener.onPageClicked(imagesUri.indexOf(imgUri));
                    }
                }
            });

        }

        public void load(String imgUri) {
            if (adapterType == ADAPTER_TYPE_VIDEO) {
                // videoUri must be set before binding in this mode. The first bind stores a null
                // placeholder and starts the task. Later binds show the cached bitmap, or clear
                // the image while it is still pending.
                if (!thumbnailCache.containsKey(videoUri.getPath())) {
                    thumbnailCache.put(videoUri.getPath(), null);
                    new LoadThumbnail().execute(new String[]{videoUri.getPath()});
                } else if (thumbnailCache.containsKey(videoUri.getPath())) {
                    ((ImageView) viewById).setImageBitmap(thumbnailCache.get(videoUri.getPath()));
                }
                // imgUri is still kept so the cross button knows which entry to remove.
                this.imgUri = imgUri;

            } else {
                // The video badge is hidden for plain images.
                imgVideo.setVisibility(View.GONE);
                this.imgUri = imgUri;
                // An edited bitmap takes precedence over the file on disk.
                if (croppedImage != null && croppedImage.containsKey(imgUri))
                    ((ImageView) viewById).setImageBitmap(croppedImage.get(imgUri));
                else {
                    Picasso.with(context).load("file://" + imgUri).resize(200, 200).centerInside().into((ImageView) viewById);
                }
            }
        }

    }
}
