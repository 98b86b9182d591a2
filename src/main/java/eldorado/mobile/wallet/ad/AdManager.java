/*
 * Base class for one ad provider in the AdHandler chain, holding its neighbour links, its config
 * and the current timeout timer. Subclasses override load, show, isReady and the lifecycle hooks;
 * the defaults here do nothing or return false.
 */
package eldorado.mobile.wallet.ad;

import android.content.Context;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;

import java.util.Timer;

public abstract class AdManager {

    public static String TAG = "AdManager";

    public AdHandler adHandler;
    public MainActivity activity;
    public Context context;
    public MainController mainController;

    public AdManager adManager;

    public AdManager nextManager = null;
    public AdManager preManager = null;
    public AdInfo adInfo;
    public String AD_NAME;
    public Timer timer;

    public AdManager(AdHandler adHandler) {

        this.adHandler = adHandler;
        this.activity = adHandler.activity;
        this.context = this.activity;
        this.mainController = adHandler.mainController;
    }

    /**
     * AD_NAME must be set before this runs, since it keys the lookup in Define.adInfoMap.
     * Registering also fixes the manager's position in the chain.
     */
    public void init() {
        adHandler.addManager(this);
        this.adInfo = Define.adInfoMap.get(AD_NAME);
    }

    /**
     * Stores the watchdog timer from AdHandler.startCount. Subclasses that call super keep it in
     * the timer field.
     */
    public void load(Timer timer) {
        this.timer = timer;
    }

    public void show() {
    }

    public void onFinish() {
    }

    public void onTimeOut() {
        mainController.showToast(mainController.resources.getString(R.string.str_ad_time_out));
    }

    public boolean isLast() {
        return nextManager == null;
    }

    /**
     * False by default, so getReadyManager skips any subclass that does not override this.
     */
    public boolean isReady() {
        return false;
    }

    public boolean isNoFill() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
