// Stand-in for Google Mobile Ads' AdSize (play-services-ads, pre-20 API): only SMART_BANNER is used.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
