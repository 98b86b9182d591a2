/*
 * Keeps an ordered list of ad managers, chains them into a doubly linked list, and runs one ad
 * request at a time with a timeout watchdog. Managers register through addManager, and init then
 * links them in list order. getReadyManager walks that chain from the head, while show picks a
 * manager by a saved rotation index. show opens the progress dialog, starts a one-second timer and
 * hands it to the manager's load. onFinish, onFailToShow and the timeout all close the dialog and
 * cancel that timer through clearAd. Lifecycle calls go to curManager, whichever manager the last
 * lookup left there.
 */
package eldorado.mobile.wallet.ad;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.MyTimerTask;
import eldorado.mobile.wallet.utility.DateHandler;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 광고를 부르는 주체(MainController)와 각 광고 사업자의 방식(Manager)의 중간 역할
 */

public class AdHandler {

    public static String TAG = "AdHandler";
    /**
     * Time of the latest startCount call. It is a single field, so starting a new count also
     * resets the reference that any earlier running task compares against.
     */
    public long startTime;

    /**
     * Set by getReadyManager and getNextManager and used by the lifecycle methods; show does not
     * change it.
     */
    public AdManager curManager;

    public MainController mainController;
    public MainActivity activity;
    public Resources resources;
    public Context context;
    public DateHandler dateHandler;
    public ArrayList<AdManager> managerList;

    public AdHandler(MainController mainController) {

        this.mainController = mainController;
        this.activity = mainController.activity;
        this.context = this.activity;
        this.dateHandler = mainController.dateHandler;
        this.resources = mainController.resources;
        managerList = new ArrayList<>();
    }

    public void init() {
        linkManager();
    }

    /**
     * Links each manager to its predecessor in list order, so it must run after every addManager.
     * With managers A, B, C: A.next is B, B.pre is A, and B.next is C. A removed manager's
     * neighbours keep their old links until this runs again.
     */
    public void linkManager() {

        for (int i = 0; i < managerList.size(); i++) {
            if (i != 0) {
                AdManager pre = managerList.get(i - 1);
                AdManager cur = managerList.get(i);
                pre.nextManager = cur;
                cur.preManager = pre;
            }
        }
    }

    public AdManager getHead() {

        if (!managerList.isEmpty())
            return managerList.get(0);
        else
            return null;
    }

    public AdManager getRear() {

        if (!managerList.isEmpty())
            return managerList.get(managerList.size() - 1);
        else
            return null;
    }

    public void addManager(AdManager manager) {
        managerList.add(manager);
    }

    public void removeManager(AdManager manager) {
        managerList.remove(manager);
    }

    /**
     * Follows nextManager from the head and returns the first manager whose isReady is true.
     * Returns null when none is ready or the list is empty.
     */
    public AdManager getReadyManager() {

        curManager = getHead();
        while (curManager != null) {

            if (!curManager.isReady()) {
                curManager = curManager.nextManager;
            } else {
                return curManager;
            }
        }

        return curManager;
    }

    /**
     * adIdx must be a valid list index, otherwise get throws. The result is null for the last
     * manager.
     */
    public AdManager getNextManager(int adIdx) {
        curManager = managerList.get(adIdx).nextManager;
        return curManager;
    }

    public AdManager getManager(int adIdx) {

        int idx = 0;

        int size = managerList.size();

        // Out-of-range indexes fall back to the first manager; for example, adIdx 5 with three
        // managers gives index 0. An empty list still throws.
        if (adIdx < 0 || adIdx >= size) {
            idx = 0;
        } else {
            idx = adIdx;
        }

        return managerList.get(idx);
    }

    public Timer startCount(final AdManager manager) {

        Timer timer = new Timer();
        startTime = System.currentTimeMillis();

        MyTimerTask timerTask = new MyTimerTask() {

            @Override
            public void run() {
                Timer timer = (Timer) this.getTag("timer");
                AdManager adManager = (AdManager) this.getTag("adManager");

                // Checked once per second, so the timeout fires up to a second after
                // Define.adTimeOut milliseconds have passed since startTime.
                if (System.currentTimeMillis() - startTime >= Define.adTimeOut) {
                    mainController.serverController.putUserData("광고 타임아웃");
                    clearAd(timer);
                    adManager.onTimeOut();
                }
            }

            @Override
            public boolean cancel() {
                return super.cancel();
            }
        };

        timerTask.putTag("timer", timer);
        timerTask.putTag("adManager", manager);

        // Runs the first check immediately, then every 1000 ms until clearAd cancels the timer.
        timer.schedule(timerTask, 0, 1000);
        return timer;
    }

    public void stopCount(Timer timer) {

        if (timer != null) {
            Log.e(TAG, "timer cancel");
            timer.cancel();
        }
    }

    public void showAd() {
        show(loadCurAdIdx());
    }

    public int loadCurAdIdx() {

        // Defaults to 0 when nothing is stored or the stored text is empty.
        int adIdx = 0;
        String strIdx = mainController.fileHandler.loadValue(FileHandler.pathRewardCnt);
        if (strIdx != null) {
            if (!strIdx.isEmpty())
                adIdx = Integer.valueOf(strIdx);
        }

        return adIdx;
    }

    public void saveCurAdIdx(int adIdx) {
        mainController.fileHandler.saveValue(FileHandler.pathRewardCnt, "" + adIdx);
    }

    public void show(int adIdx) {

        mainController.showProgressDialog();

        AdManager manager = getManager(adIdx);
        Timer timer = startCount(manager);
        manager.load(timer);

        // Saves the rotation index for the next call and wraps to 0 after the last manager. With
        // three managers, showing index 2 stores 0.
        int nextIdx = adIdx + 1;

        if (nextIdx < managerList.size())
            saveCurAdIdx(nextIdx);
        else
            saveCurAdIdx(0);
    }

    public void onFinish(Timer timer, AdInfo adInfo) {

        clearAd(timer);

        // The ad count is increased inside an Act queued on the controller, not directly here.
        Act rewardAct = new Act() {

            @Override
            public void run() {
                super.run();
                mainController.serverController.userInfo.totalAdCnt++;
            }
        };

        mainController.addEvent(rewardAct);
    }

    public void clearAd(Timer timer) {

        mainController.hideProgressDialog();
        stopCount(timer);
    }

    public void onFailToShow(Timer timer) {
        Log.e(TAG, "onFailToShow");
        clearAd(timer);
    }

    public void onResume() {
        if (curManager != null)
            curManager.onResume();
    }

    public void onPause() {
        if (curManager != null)
            curManager.onPause();
    }

    public void onDestroy() {
        if (curManager != null)
            curManager.onDestroy();
    }
}
