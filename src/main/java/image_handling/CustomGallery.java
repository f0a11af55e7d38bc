package image_handling;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The in-app picker that CustomGalleryAdapter shows, started for a result with the boolean extra
 * "images". With true it lists the device's photos album by album, newest first, and Done returns
 * the ones ticked (at most CustomGalleryAdapter.MAX_LIMIT); with false it lists the videos and
 * returns the one tapped. The result's bundle "data" holds the file paths: "selectedUri" for
 * photos, "uri" and "uriThumb" for a video. Back from an album goes back to the album list, and
 * back from there cancels.
 */
public class CustomGallery extends AppCompatActivity implements CustomGalleryAdapter.Listener {
    /**
     * Albums are kept in the order they first appear in the newest-first query, so the album with
     * the most recent photo comes first.
     */
    private final Vector<PhoneAlbum> phoneAlbums = new Vector<>();
    private final Vector<VideoViewInfo> videoViewInfos = new Vector<>();
    /**
     * The same list is handed to every photo adapter. Ticks therefore survive going back to the
     * album list and opening another album.
     */
    private final ArrayList<String> selectedPhotos = new ArrayList<>();
    private boolean isImages;
    private RecyclerView recyclerView;
    private TextView txtTitle;
    private CustomGalleryAdapter albumAdapter;
    private CustomGalleryAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery_layout);
        // A missing extra means photos.
        isImages = getIntent().getBooleanExtra("images", true);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (RecyclerView) findViewById(R.id.galleryRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back goes the same way as the system back: album to album list, then
                // cancel.
                onBackPressed();
            }
        });
        View btnDone = findViewById(R.id.btnDone);
        if (isImages) {
            txtTitle.setText(R.string.gallery_select_photos);
            loadAlbums();
            albumAdapter = new CustomGalleryAdapter(phoneAlbums, CustomGalleryAdapter.ADAPTER_TYPE_ALBUM, this);
            recyclerView.setAdapter(albumAdapter);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnPhotos();
                }
            });
        } else {
            txtTitle.setText(R.string.gallery_select_video);
            btnDone.setVisibility(View.GONE);
            loadVideos();
            recyclerView.setAdapter(new CustomGalleryAdapter(CustomGalleryAdapter.ADAPTER_TYPE_VIDEO, videoViewInfos, this));
        }
    }

    /**
     * Groups the photos by the folder MediaStore files them under. Each album's cover is its newest
     * photo.
     */
    private void loadAlbums() {
        // The column indexes 0 and 1 read below follow this projection order.
        String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the album list empty.
        if (cursor == null) {
            return;
        }
        HashMap<String, PhoneAlbum> albums = new HashMap<>();
        while (cursor.moveToNext()) {
            // HashMap accepts a null key, so photos with no bucket name all share one album.
            String name = cursor.getString(0);
            String path = cursor.getString(1);
            PhoneAlbum album = albums.get(name);
            if (album == null) {
                // The first path seen for an album is its newest photo, and it becomes the cover.
                album = new PhoneAlbum(name, path);
                albums.put(name, album);
                phoneAlbums.add(album);
            }
            // Photos within an album keep the newest-first order of the query.
            album.getAlbumPhotos().add(new PhonePhoto(path));
        }
        cursor.close();
    }

    private void loadVideos() {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            VideoViewInfo info = new VideoViewInfo();
            info.filePath = cursor.getString(0);
            videoViewInfos.add(info);
        }
        cursor.close();
    }

    private void returnPhotos() {
        // Done with nothing ticked is the same as going back.
        if (selectedPhotos.isEmpty()) {
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
            return;
        }
        Bundle data = new Bundle();
        // The bundle holds the shared selection list itself, in the order the photos were ticked.
        data.putStringArrayList("selectedUri", selectedPhotos);
        setResult(RESULT_OK, new Intent().putExtra("data", data));
        finish();
    }

    /**
     * In the video list this is a tap on a video, which is returned at once. The preview draws its
     * own thumbnail from the video, so the video's path also stands in for the thumbnail's.
     */
    @Override
    public void onAlbumClicked(int position) {
        if (!isImages) {
            Bundle data = new Bundle();
            data.putString("uri", videoViewInfos.get(position).filePath);
            data.putString("uriThumb", videoViewInfos.get(position).filePath);
            setResult(RESULT_OK, new Intent().putExtra("data", data));
            finish();
            return;
        }
        // A new photo adapter is built for each album opened. position indexes phoneAlbums.
        photoAdapter = new CustomGalleryAdapter(phoneAlbums, CustomGalleryAdapter.ADAPTER_TYPE_PHOTOS, this);
        photoAdapter.setSelectedPhotos(selectedPhotos);
        photoAdapter.setCurrentAlbumPos(position);
        recyclerView.setAdapter(photoAdapter);
        txtTitle.setText(phoneAlbums.get(position).getName());
    }

    /**
     * The adapter has already added the photo to the shared selection, which Done reads.
     */
    @Override
    public void onRemoveSelection(String url) {
    }

    @Override
    public void onBackPressed() {
        // The photo adapter decides whether back only leaves the album. Otherwise, and in the
        // album or video lists, the activity closes with RESULT_CANCELED.
        if (photoAdapter != null && photoAdapter.onBackPressed()) {
            // Clearing this makes the next back from the album list close the activity.
            photoAdapter = null;
            recyclerView.setAdapter(albumAdapter);
            txtTitle.setText(R.string.gallery_select_photos);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * name is MediaStore's bucket display name and may be null. coverUri is a file path.
     */
    public static class PhoneAlbum {
        private final String name;
        private final String coverUri;
        private final Vector<PhonePhoto> albumPhotos = new Vector<>();

        PhoneAlbum(String name, String coverUri) {
            this.name = name;
            this.coverUri = coverUri;
        }

        public String getName() {
            return name;
        }

        public String getCoverUri() {
            return coverUri;
        }

        public Vector<PhonePhoto> getAlbumPhotos() {
            return albumPhotos;
        }
    }

    public static class PhonePhoto {
        private final String photoUri;

        PhonePhoto(String photoUri) {
            this.photoUri = photoUri;
        }

        public String getPhotoUri() {
            return photoUri;
        }
    }

    /**
     * filePath is the MediaStore DATA column of the video.
     */
    public static class VideoViewInfo {
        public String filePath;
    }
}
