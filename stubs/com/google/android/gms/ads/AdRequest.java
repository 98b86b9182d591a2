// Stand-in for Google Mobile Ads' AdRequest and its Builder (play-services-ads, pre-20 API).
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
