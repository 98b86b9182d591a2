// Stand-in for Google Mobile Ads' AdListener (play-services-ads, pre-20 API): every callback is a no-op by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    /** errorCode 3 is no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
