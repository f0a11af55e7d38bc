package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file (an attachment, a bill, a video) over HTTP into the app's own storage, in
 * files/downloads, then opens it with an app that views its type. The file is handed on through
 * the FileProvider that the manifest declares (the one the camera code also uses).
 */
public class DownloadAndOpenFile {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadAndOpenFile(Context context) {
        this.context = context;
    }

    /** A helper for the given context; it keeps no state between downloads. */
    public static DownloadAndOpenFile getInstance(Context context) {
        return new DownloadAndOpenFile(context);
    }

    /** Downloads under the last segment of the URL's path. */
    public void startDownload(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                name = null;
            }
        }
        startDownload(url, name == null ? "download" : name);
    }

    public void startDownload(final String url, final String fileName) {
        Toast.makeText(context, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getFilesDir(), "downloads");
                File file = new File(dir, fileName);
                String contentType = null;
                try {
                    dir.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() / 100 != 2) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }
                        contentType = connection.getContentType();
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    file = null;
                }
                final File result = file;
                final String type = contentType;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(context, "Download failed: " + fileName, Toast.LENGTH_LONG).show();
                        } else {
                            open(result, type);
                        }
                    }
                });
            }
        }).start();
    }

    /** Opens the file by the type its extension names, else the type the server sent. */
    private void open(File file, String contentType) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        if (type == null) {
            type = contentType == null ? "*/*" : contentType.split(";")[0].trim();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            intent.setDataAndType(FileProvider.getUriForFile(context, fileProviderAuthority(), file), type);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "No app found to open " + name, Toast.LENGTH_LONG).show();
        }
    }

    /** The authority of the app's FileProvider, as the manifest declares it. */
    private String fileProviderAuthority() throws PackageManager.NameNotFoundException {
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (int i = 0; providers != null && i < providers.length; i++) {
            if (FileProvider.class.getName().equals(providers[i].name)) {
                return providers[i].authority;
            }
        }
        throw new PackageManager.NameNotFoundException(FileProvider.class.getName());
    }
}
