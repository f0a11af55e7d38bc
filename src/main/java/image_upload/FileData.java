package image_upload;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * One attachment the user picked: its Uri and, worked out from it, the name shown, the extension,
 * the MIME type and whether it is an image. The key names the multipart field it is sent under. A
 * video thumbnail is made with no Uri and filled in through the setters.
 */
public class FileData {

    private Uri uri;
    private Uri videoUri;
    private String key;
    private String name = "";
    private String ext = "";
    private String mimeType = "application/octet-stream";
    private boolean image;
    private Bitmap bitmap;

    public FileData(Context context, Uri uri) {
        this(context, uri, null);
    }

    public FileData(Context context, Uri uri, String key) {
        this.uri = uri;
        this.key = key;
        if (uri == null) {
            return;
        }
        String type = null;
        // A picker's content Uri keeps the real name with its provider.
        if ("content".equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (name.length() == 0 && uri.getLastPathSegment() != null) {
            name = uri.getLastPathSegment();
        }
        MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
        if (name.lastIndexOf('.') >= 0) {
            ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        } else if (type != null && mimeTypes.getExtensionFromMimeType(type) != null) {
            ext = mimeTypes.getExtensionFromMimeType(type);
        }
        if (type == null) {
            type = mimeTypes.getMimeTypeFromExtension(ext);
        }
        if (type != null) {
            mimeType = type;
        }
        image = mimeType.startsWith("image/");
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
