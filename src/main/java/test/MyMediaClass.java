package test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Intents for picking media: a picture from the gallery or the camera, or any document.
 */
public final class MyMediaClass {

    private MyMediaClass() {
    }

    /**
     * A chooser between the gallery and, where the device has one, the camera. A camera shot comes
     * back without a Uri: it is written to the file whose Uri the returned intent holds under
     * "file_path"; it goes to the shared Pictures folder, as the app's other camera shots do. Every
     * caller passes false and none tells what the flag would switch on, so it changes nothing.
     */
    public static Intent getPickImageChooserIntent(Context context, String title, boolean flag) {
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(context.getPackageManager()) != null) {
            try {
                File photo = File.createTempFile("camera", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.cityspidey.FileProvider", photo));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                chooser.putExtra("file_path", Uri.fromFile(photo).toString());
            } catch (IOException | IllegalArgumentException e) {
                // With no file the camera may write to, only the gallery is offered.
                e.printStackTrace();
            }
        }
        return chooser;
    }

    /**
     * Any openable file. Starting it throws ActivityNotFoundException where no file manager is.
     */
    public static Intent getDocumentPicIntent(Activity activity) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
    }
}
