// Stand-in for Google Mobile Ads' RewardItem (play-services-ads, pre-20 API): the code only passes it through.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
