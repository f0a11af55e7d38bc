package image_upload.video;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branodex.R;

import utils.Utils;

/**
 * Plays a video full screen, with the standard play, pause and seek controls, from a local file
 * or a URL. It starts as soon as the video is ready and closes if the video can't be played.
 */
public class VideoPlayer extends Dialog {
    private final VideoView videoView;

    public VideoPlayer(final Context context, Uri videoUri) {
        super(context, R.style.DialogCustomTheme);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.video_player_layout);

        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Utils.showToast(context, context.getString(R.string.video_cannot_play));
                dismiss();
                return true;
            }
        });
        // A path without a scheme, as the gallery returns, is played as a local file.
        videoView.setVideoURI(videoUri);
    }

    @Override
    public void dismiss() {
        videoView.stopPlayback();
        super.dismiss();
    }
}
