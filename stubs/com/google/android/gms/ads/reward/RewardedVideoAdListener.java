// Stand-in for Google Mobile Ads' RewardedVideoAdListener (play-services-ads, pre-20 API): the 7 callbacks the code implements.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    /** errorCode 3 is no fill. */
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
