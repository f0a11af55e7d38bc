// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which no registry here
// serves: an empty request, since ad services are not rebuilt.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
