/*
 * Hides the given progress bar once a WebView reports progress 100, and leaves it alone for lower
 * values; the base class still receives every update.
 */
package utils;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebChromeClient {
    private final ProgressBar progressBar;

    public MyWebViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100)
            progressBar.setVisibility(View.GONE);
        super.onProgressChanged(view, newProgress);
    }
}
