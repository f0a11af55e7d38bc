/*
 * Bridges a web page's script to the app. The page reports images through addImage, which keeps
 * only http or https addresses, in call order. openImage then finds the tapped image in that list
 * and starts the image viewer with the whole list and the index to show first. A tap does nothing
 * unless that image was added first.
 */
package brivator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class JavascriptInterface {
    private ArrayList<String> mLists = new ArrayList<String>();
    private Context context;

    public JavascriptInterface(Context context) {
        this.context = context;
    }

    @android.webkit.JavascriptInterface
    public void addImage(String altSrc, String src) {
        if (null != mLists) {
            String url = null;
            if (!TextUtils.isEmpty(src) && ((src.startsWith("http:") || src.startsWith("https:")))) {
                url = src;
            } else if (!TextUtils.isEmpty(altSrc) && ((altSrc.startsWith("http:") || altSrc.startsWith("https:")))) {
                url = altSrc;
            }
            if (!TextUtils.isEmpty(url)) {
                mLists.add(url);
            }
        }
    }

    @android.webkit.JavascriptInterface
    public void openImage(String altSrc, String src) {
        // A null altSrc stops the call even when src alone would match.
        if (null != mLists && null != altSrc) {
            if (mLists.contains(altSrc) || mLists.contains(src)) {
                int showIndex = -1;
                // When both are listed, altSrc's position wins; indexOf gives the first
                // occurrence.
                if (-1 == mLists.indexOf(altSrc)) {
                    showIndex = mLists.indexOf(src);
                } else {
                    showIndex = mLists.indexOf(altSrc);
                }
                if (-1 != showIndex) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("KEY_URLS", mLists);
                    bundle.putInt("KEY_INDEX", showIndex);
                    Intent intent = new Intent(context, ImagesShowActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        }
    }
}
