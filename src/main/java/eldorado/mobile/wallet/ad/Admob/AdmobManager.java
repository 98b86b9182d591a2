/*
 * Drives Google Mobile Ads banner, interstitial and rewarded video ads directly from the
 * controller. init starts the SDK and posts creation of all three ad objects to the activity
 * handler, so it must run before any show call. An interstitial request loads, shows itself in
 * onAdLoaded, and on close or load failure finishInterstitial queues the stored finish action. A
 * rewarded request loads on the handler and shows on load; it queues the stored reward action only
 * after onRewarded fired or after a load failure. Each interstitial and reward request is counted
 * and sent to the server when requested, before any ad appears.
 */
package eldorado.mobile.wallet.ad.Admob;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;

public class AdmobManager {

    public static final String TAG = "AdmobManager";

    public MainController mainController;
    public MainActivity activity;
    public Handler handler;

    /**
     * Actions queued on the controller once a rewarded or interstitial ad ends. Each is cleared
     * after queuing, so it runs at most once.
     */
    public Act rewardAct, finishAct;

    /**
     * Placement codes passed to countAd and getAdTypeString; the names mark interstitial or reward
     * placements.
     */
    public static final int
            ADMOB_INTER_INIT = 1,
            ADMOB_REWARD_SEND = 2,
            ADMOB_REWARD_PANG = 3,
            ADMOB_REWARD_EGG = 4,
            ADMOB_INTER_EGG = 5,
            ADMOB_INTER_MACRO = 6,
            ADMOB_INTER_ROULETTE = 7;

    // Banner
    public AdView adView;
    public RelativeLayout bannerContainer;

    // Reward
    public RewardedVideoAd mRewardedVideoAd;
    /**
     * Set by onRewarded and read on close to decide whether the reward action runs. It is reset
     * after every close.
     */
    public boolean bRewarded = false;

    // 전면
    public InterstitialAd mInterstitialAd;

    public AdmobManager(MainController mainController) {
        this.mainController = mainController;
    }

    public void init() {

        activity = mainController.activity;
        handler = activity.handler;

        MobileAds.initialize(activity, Define.adAppID);

        // Ad objects and views are built inside a handler post, on the thread the activity handler
        // is bound to.
        handler.post(new Runnable() {
            @Override
            public void run() {

                createInterstitial();
                createReward();
                createBanner();
            }
        });
    }

    public void createBanner() {

        adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Define.admobUnitID_banner);
        bannerContainer = activity.findViewById(R.id.container_banner);
    }

    public void showBanner() {

        handler.post(new Runnable() {
            @Override
            public void run() {

                AdRequest requestAd = new AdRequest.Builder().build();
                // Removing first lets showBanner run repeatedly, since adding a view that already
                // has a parent throws.
                bannerContainer.removeView(adView);
                bannerContainer.addView(adView);
                bannerContainer.setVisibility(View.VISIBLE);
                adView.loadAd(requestAd);
            }
        });
    }

    public void stopBanner() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                bannerContainer.setVisibility(View.GONE);
                bannerContainer.removeView(adView);
                adView.destroy();
            }
        });
    }

    /** ==============
     *   전면 광고
     ============== */

    public void createInterstitial() {

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(Define.admobUnitID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finishInterstitial();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                // The interstitial shows itself as soon as a load finishes, so showInterstitial
                // only needs to request the load.
                show();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // error code 3 is reported by name, others by number
                String codeStr = "";
                if (errorCode == 3) {
                    codeStr = "NO_FILL";
                } else {
                    codeStr = errorCode + "";
                }
                mainController.serverController.putUserData("AD Error code : " + codeStr);
                finishInterstitial();
            }
        });
    }

    public void showInterstitial(Act act, int type) {

        // The dialog is shown only when there is a follow-up action. This matches
        // finishInterstitial, which hides it only in that case.
        if (act != null)
            mainController.showProgressDialog();

        finishAct = act;
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        countAd(type);
    }

    /**
     * Runs on close or load failure. With an action, the action is queued and cleared and the
     * dialog hidden. With none, as when showInterstitial got a null act, the logo is hidden
     * instead.
     */
    public void finishInterstitial() {

        if (finishAct != null) {
            mainController.addEvent(finishAct);
            finishAct = null;
            mainController.hideProgressDialog();
        } else {
            mainController.hideLogo();
        }
    }

    /** =============
     *       리워드
     ============== */

    public void createReward() {


        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

                // isLoaded is checked again before showing; the progress dialog closes either way.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }

                mainController.hideProgressDialog();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.e(TAG, "onRewardedVideoAdOpened : ");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.e(TAG, "onRewardedVideoStarted : ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e(TAG, "onRewardedVideoAdClosed : ");

                // Closing without having earned the reward drops the action, and rewardAct stays
                // set until the next showReward replaces it.
                if (bRewarded) {
                    onFinishReward();
                }
                bRewarded = false;
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.e(TAG, "onRewarded : ");
                bRewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.e(TAG, "onRewardedVideoAdLeftApplication : ");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.e(TAG, "onRewardedVideoAdFailedToLoad : " + i);
                mainController.hideProgressDialog();
                // A failed load still queues the reward action, the same as a completed view.
                onFinishReward();
            }
        });
    }

    public void onFinishReward() {

        if (rewardAct != null) {
            mainController.addEvent(rewardAct);
            rewardAct = null;
        }
    }

    /**
     * Called at request time, so an ad that later fails to load is still counted and recorded.
     */
    public void countAd(int type) {
        mainController.serverController.userInfo.totalAdCnt++;
        mainController.serverController.putHistoryAD(type);
    }

    public void loadRewardedVideoAd() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Loading goes through the handler, like the creation calls in init.
                mRewardedVideoAd.loadAd(Define.admobUnitID_reward,
                        new AdRequest.Builder().build());
            }
        });
    }

    public void showReward(int type, Act act) {

        rewardAct = act;
        // The dialog stays until the video loads or fails; the listener hides it in both cases.
        mainController.showProgressDialog();
        loadRewardedVideoAd();
        countAd(type);

    }

    public void show() {

        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Lifecycle forwarding covers only the rewarded video object. The null check covers calls made
     * before init's posted creation runs.
     */
    public void onResume() {
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.resume(activity);
    }

    public void onPause() {
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.pause(activity);
    }

    public void onDestroy() {
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.destroy(activity);
    }

    /**
     * Maps a placement code to a Korean label; for example, 7 gives the roulette interstitial
     * label. Unknown codes get the unregistered label.
     */
    public String getAdTypeString(int type) {

        String str = "";

        switch (type) {

            case ADMOB_INTER_INIT:
                str = "전면 : 앱 시작";
                break;

            case ADMOB_REWARD_SEND:
                str = "보상 : 루비 전송";
                break;

            case ADMOB_REWARD_PANG:
                str = "보상 : 엘팡 무료 입장";
                break;

            case ADMOB_REWARD_EGG:
                str = "보상 : 알 받기";
                break;

            case ADMOB_INTER_EGG:
                str = "전면 : 알 재시도";
                break;

            case ADMOB_INTER_MACRO:
                str = "전면 : 매크로 재시도";
                break;

            case ADMOB_INTER_ROULETTE:
                str = "전면 : 룰렛";
                break;

            default:
                str = "미등록";
                break;
        }

        return str;
    }
}
