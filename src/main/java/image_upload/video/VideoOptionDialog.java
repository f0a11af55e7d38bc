/*
 * Builds a full-width dialog for one video URL from the same two-option layout as the attachment
 * chooser. A click closes it, then either opens VideoPlayer on the URL or hands the URL to
 * DownloadAndOpenFile.
 */
package image_upload.video;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branodex.R;

import utils.DownloadAndOpenFile;

/**
 * Offers what can be done with the video attached to a comment: play it here, or download it and
 * open it in another app.
 */
public class VideoOptionDialog extends Dialog implements View.OnClickListener {
    /**
     * The click handler needs this to build the player or start the download.
     */
    private final Context context;
    private final String videoUrl;

    public VideoOptionDialog(Context context, String videoUrl) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.option_chooser_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.videoUrl = videoUrl;

        ((TextView) findViewById(R.id.txtOptionTitle)).setText(R.string.video_option_title);
        TextView btnPlay = (TextView) findViewById(R.id.btnOptionFirst);
        btnPlay.setText(R.string.video_play);
        btnPlay.setOnClickListener(this);
        TextView btnDownload = (TextView) findViewById(R.id.btnOptionSecond);
        btnDownload.setText(R.string.video_download);
        btnDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes in both cases, so it never stays open behind the player or during the
        // download.
        dismiss();
        // Only the two option views have this listener, so any other id means download.
        if (v.getId() == R.id.btnOptionFirst) {
            new VideoPlayer(context, Uri.parse(videoUrl)).show();
        } else {
            DownloadAndOpenFile.getInstance(context).startDownload(videoUrl);
        }
    }
}
