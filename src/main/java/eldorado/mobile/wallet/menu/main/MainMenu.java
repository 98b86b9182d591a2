/*
 * Builds and runs the app's main screen on a custom GL view system: a vertical scroll page holding
 * an egg, a roulette, description text, a coupon list and a send-all button, plus a fixed bottom
 * bar and a hidden name editor drawn over it. init calls the create steps in a set order, because
 * each adds its views to scrollView and the coupon rows are laid out below couponLine. Each update
 * call refreshes the scroll and counts down the egg and roulette timers against
 * ServerTimer.timestamp, using the shared fields bEggTime/newEggCreate/elapse and
 * bRouletteTime/newRouletteCreate/elapseRoulette. Tapping a coupon goes through getCouponAct by
 * its state; normal coupons are checked for expiry against server time, then either open the send
 * menu or offer removal.
 */
package eldorado.mobile.wallet.menu.main;

import android.graphics.Color;
import android.util.Log;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.MyRunnable;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.ad.Admob.AdmobManager;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.coupon.CouponView;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.exception.NetworkError;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.egg.EggView;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.roulette.RouletteDesign;
import eldorado.mobile.wallet.menu.roulette.RouletteView;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.ScrollView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.reward.Reward;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainMenu extends Menu {

    public EggView eggView;
    public RouletteView vRoulette;
    /**
     * Boxed Boolean flags that update checks on each call; the constructor sets both to false so
     * unboxing them in updateEggTime and updateRouletteTime never sees null.
     */
    public Boolean bEggTime, bRouletteTime;
    public View bg;
    public ArrayList<CouponView> couponViewList;
    /**
     * newEggCreate is the absolute server timestamp at which the next egg is due; elapse holds the
     * time still remaining (newEggCreate minus now), and the empty-egg tap toast reads it.
     */
    public long newEggCreate, elapse;    //new egg createTime
    /**
     * Roulette counterpart of the egg timer: newRouletteCreate is the due timestamp, and
     * elapseRoulette is the time left until then.
     */
    public long newRouletteCreate, elapseRoulette;    //new roulette createTime
    public NameController nameController;
    public RectView backDim;
    public View editName;

    public BottomView bottomView;
    /**
     * Height of the fixed bottom strip in virtual units; createBottom uses it to place the bar and
     * createScroll subtracts it from the scroll height.
     */
    int bottomHeight;

    public TextView des01;
    public TextView des02;
    public TextView des03;
    public TextView btnSendAll;

    public RectView couponLine;

    public boolean bGetFailCoupon;

    public TextView tvCouponCnt;
    public TextView titleCoupon;
    public TextBox myRanking;
    public View desBack;
    public ScrollView scrollView;
    public View eggFloor;
    public View btnPayment;
    /**
     * Set only in checkRouletteEnable, when the server reports "empty", and passed to the roulette
     * menu when a spin starts.
     */
    public boolean isFirstRoulette; // 첫번째 true, 두번째 false.

    public MainMenu(MainController m) {
        super(m);
        bEggTime = false;
        bRouletteTime = false;
        bottomHeight = 120;
        dirName="main";
    }

    @Override
    public void init(MenuParam param) {
        // The action bar is set up before the userInfo check, so it still shows when init returns
        // early. After such an early return, scrollView and the other views stay null, which is
        // why update, draw and onTouch null-check scrollView.
        super.init(param);

        setBaseColor(41,41,41);

        setActionBar();

        if (mainController.serverController.userInfo==null) {
            return;
        }

        // createScroll must run first because every later create step adds its views to
        // scrollView; createCouponList then places its rows below the description block.
        createScroll();
        createBG();
        createEgg();
        createRoulette();
        createDes();
        createCouponList();
        createBottom();
        createNameEdit();

        //check reward
        checkReward();
        showMyRanking();

        //check failCoupon
        updateFailCoupon();

        // Runs after createRoulette because it enables or disables vRoulette; until then the
        // roulette stays disabled.
        checkRouletteEnable();
    }

    /**
     * Decides from the server's last-spin time whether the roulette can be used now. A null, empty
     * or "error" reply is sent through NetworkError to the network-error popup; "empty" means the
     * user has never spun.
     */
    public void checkRouletteEnable() {
        isFirstRoulette = false;

        String rouletteTime = serverController.getRouletteTime();
        try {
            if (rouletteTime != null && !rouletteTime.isEmpty() && !rouletteTime.contains("error")) {
                if (rouletteTime.equals("empty")) {
                    //roulette 없음. <- 룰렛카운트는 오직 2번째 이후에 적용
                    vRoulette.setEnable(true);
                    isFirstRoulette = true;
                    // Clears any running countdown; stopRouletteCount also enables the roulette
                    // itself.
                    stopRouletteCount();
                } else {
                    //present time;
                    long mlSec = mainController.dateHandler.dateToMS(rouletteTime);
                    long currentSec = ServerTimer.timestamp;
                    // Example with Define.rouletteDelay at 3,600,000 ms and a last spin 1,000,000
                    // ms ago: remain is 2,600,000 and nextGet is now plus 2,600,000, which is the
                    // last spin time plus the delay.
                    long elapse = currentSec - mlSec;
                    long remain = Define.rouletteDelay - elapse;
                    long nextGet = ServerTimer.timestamp + remain;
                    if (remain <= 0) {
                        vRoulette.setEnable(true);
                        stopRouletteCount();
                    } else {
                        vRoulette.setEnable(false);
                        startRouletteCount(nextGet);
                    }
                }
            } else {
                throw new NetworkError();
            }
        } catch (NetworkError e) {
            serverController.showNetworkError(false);
        }
    }

    /**
     * Picks the roulette texture by locale, then switches to the event variant if the design reply
     * marks an event; if the design request fails, the error is only logged and the default
     * texture stays.
     */
    public void createRoulette() {
        //룰렛 design 을 받아서 처리함.
        String handle = Define.isKR() ? "ro_roulette_bigcon.png" : "ro_roulette_bigcon_eng.png";

        //이벤트 판별
        try {
            JSONObject rouletteDesignRespond = serverController.getRouletteDesign();
            RouletteDesign rouletteDesign = new RouletteDesign(rouletteDesignRespond);
            if (rouletteDesign.event) {
                handle = Define.isKR() ? "ro_roulette_bigcon2.png" : "ro_roulette_bigcon_eng2.png";
            }
        } catch (NetworkError e) {
            e.printStackTrace();
        }

        vRoulette = new RouletteView(310,10, 432,450, mainController);
        vRoulette.vBoard.setHandle(handle);
        // Scaling is done about the view's own centre, so the roulette shrinks in place inside its
        // 432x450 box.
        vRoulette.setScale(0.55f, vRoulette.centerX, vRoulette.centerY);
        vRoulette.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                //ignore touches while the roulette is dimmed
                if (vRoulette.dim.visible)
                    return;
                // enableCreateCoupon shows its own toast for each limit it hits, so this path only
                // returns.
                if (!enableCreateCoupon())
                    return;

                showAdRoulette();
            }
        });
        // Registered both as a menu touch target and as a scroll item, so it is drawn with the
        // scroll content and can still be hit by the menu's own touch pass.
        addTouch(vRoulette);
        scrollView.addItem(vRoulette);

        // Starts disabled; checkRouletteEnable, called later in init, decides the real state.
        vRoulette.setEnable(false);
    }

    //룰렛 판돌리기 전에 광고보여주는 팝업.
    public void showAdRoulette() {
        PopAct btnYesAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                Act act = new Act() {
                    @Override
                    public void run() {
                        super.run();
                        // The inherited menuParam is rebuilt for each spin and cleared right after
                        // startMenu returns.
                        menuParam = new MenuParam();
                        menuParam.put("isFirstRoulette", isFirstRoulette);
                        menuController.startMenu(thisMenu, menuController.rouletteMenu, menuParam);
                        menuParam.map.clear();
                    }
                };
                // The act that opens the roulette travels as a tag on the runnable, which reads it
                // back when it runs on the handler.
                MyRunnable myRunnable = new MyRunnable() {
                    @Override
                    public void run() {
                        Act call= (Act) getTag("act");
                        mainController.admobManager.showInterstitial(call, AdmobManager.ADMOB_INTER_ROULETTE);
                    }
                };
                myRunnable.putTag("act", act);
                mainController.handler.post(myRunnable);
            }
        };
        PopAct btnNoAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };
        menuController.showPop(R.string.str_main_egg_ad_title, R.string.roulette_ad, btnYesAct, btnNoAct);
    }

    /**
     * Reports the locally stored list of failed coupon numbers to the server as user data, with a
     * Korean label meaning failed-coupon info.
     */
    public void updateFailCoupon() {
        String couponList = fileHandler.loadValue(FileHandler.pathCoupon);
        serverController.updateUserData("실패 쿠폰 정보 : " + couponList);
    }

    public void showMyRanking() {
        // The ranking box stays hidden unless the server returns a usable rank.
        myRanking = new TextBox(-1, 470, 20, 240, 100, mainController);
        myRanking.setVisible(false);
        scrollView.addItem(myRanking);

        //서버에서 받아오기.
        String rankingRespond = serverController.getMyRanking();
        // A null reply shows the network error; "none" means no rank and keeps the box hidden. Any
        // other reply is parsed as an int, so a non-numeric reply throws NumberFormatException.
        if (rankingRespond == null) {
            serverController.showNetworkError(false);
        } else if (!rankingRespond.equals("none")) {
            int myRank = Integer.parseInt(rankingRespond);
            String rankingText = resources.getString(R.string.main_ranking_my) + " " + myRank + resources.getString(R.string.str_ranking_post);
            myRanking.setText(rankingText, 34);
            myRanking.setVisible(true);
        } else {
            myRanking.setVisible(false);
        }
    }

    /**
     * Grants a pending server reward once per init. A null or empty reply shows the network error,
     * and "none" returns quietly.
     */
    public void checkReward() {
        //get ranking number
        //ranking number 왔으면, 쿠폰/루비 를 지급하고, alert.
        //reward 서버 연동.
        String rewardRespond = serverController.getReward();
        //잘못된 결과가 왔으면.
        if (rewardRespond==null || rewardRespond.isEmpty()) {
            serverController.showNetworkError(false);
            return;
        } else if (rewardRespond.equals("none")) {
            return;
        }

        Reward reward = new Reward(rewardRespond);
        // Maps the reward type to 0 or 1; any other type leaves -1, and the second switch then
        // does nothing.
        int rewardInt = -1;
        switch (reward.type) {
            case Reward.REWARD_TYPE_RUBY:
                rewardInt = 0;
                break;
            case Reward.REWARD_TYPE_RUBY_RANKING:
                rewardInt = 1;
                break;
        }
        boolean bMsg = false;
        switch (rewardInt) {
            // Plain ruby reward: the coupon is issued, and the reward's own description is toasted
            // after the switch.
            case 0:
                //coupon mail reward 지급.
                Coupon coupon = new Coupon(reward.value, mainController);
                serverController.getCoupon(coupon);
                bMsg = true;
                break;
            case 1:
                Coupon rankingCoupon = new Coupon(reward.value, mainController);
                serverController.getCoupon(rankingCoupon);
                // Ranking reward builds its toast from parts, for example ranking_reward_01 + " "
                // + ruby + " " + value + count suffix + " " + coupon + " " + ranking_reward_02.
                String message = resources.getString(R.string.ranking_reward_01)+" " + resources.getString(R.string.str_ruby);
                message += " "+reward.value+resources.getString(R.string.str_kr_count);
                message += " "+resources.getString(R.string.coupon);
                message += " "+resources.getString(R.string.ranking_reward_02);

                mainController.showToast(message);
                break;
        }
        if (bMsg) {
            mainController.showToast(reward.description);
        }
    }

    /**
     * Builds the name-edit overlay outside the scroll: a full 720x1280 black dim at alpha 210 and
     * an edit box centred at y 370, both hidden until showName.
     */
    public void createNameEdit() {
        nameController = mainController.nameController;

        backDim = new RectView(0,0,720,1280, mainController);
        backDim.setColor(Color.BLACK,210);
        backDim.setVisible(false);
        // The dim gets an act that only runs the base behaviour, so while it is visible it is a
        // touch target.
        backDim.setAct(new Act() {
            @Override
            public void run() {
                super.run();
            }
        });
        addTouch(backDim);
        // Added with addDraw rather than to scrollView, so the overlay stays fixed while the page
        // scrolls.
        addDraw(backDim);

        editName = new View("edit_back.png", UtilFunc.getAlignVirtualCenterX(500), 370, 500,80, mainController);
        mainController.nameController.createEdit(editName);
        editName.setVisible(false);
        addDraw(editName);
    }

    /**
     * Shows or hides the edit box and its dim together, so neither is ever visible alone.
     */
    public void showName(boolean b) {
        editName.setVisible(b);
        backDim.setVisible(b);
    }
    public void createBG() {
        bg = new View("full_bg.png",0,0,720,1280, mainController);
        // Tapping the background closes the action-bar menu.
        bg.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                actionBar.hideMenu();
            }
        });
        scrollView.addItem(bg);
    }

    public void setActionBar() {
        setTitle(R.string.str_action_title_01);
        actionBar.btnExit.setVisible(true);
        actionBar.btnMenu.setVisible(true);
        actionBar.btnPrev.setVisible(false);

        actionBar.hideRankingEvent();
        actionBar.showNoti();
    }

    /**
     * With no egg the view shows empty and the hatch countdown starts; otherwise it is bound to
     * the egg. Scaling to 0.7 is done about its centre.
     */
    public void createEgg() {
        Egg egg = eggController.getEgg();
        eggView = new EggView(70,40,292,406, mainController);
        eggView.setScale(0.7f,eggView.centerX,eggView.centerY);
        if (egg==null) {
            setEmptyEgg();
        } else {
            setEgg(egg);
        }
        scrollView.addItem(eggView);
        addTouch(eggView);
    }

    /**
     * In the empty state, a tap toasts the remaining time taken from elapse, which updateEggTime
     * keeps current, with "$t" in the string replaced by that time.
     */
    public void setEmptyEgg() {
        eggView.setEmpty();
        /*
            remain time 을 누르면 토스트 메세지.
         */
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                String time = mainController.dateHandler.timeToKR(elapse, activity);
                String message = resources.getString(R.string.str_egg_remain).replace("$t", time);
                mainController.showToast(message);
            }
        };
        eggView.setAct(act);
        startCountEgg();
    }

    /**
     * The egg rides on the act as a tag; a tap opens the egg menu with it only if
     * enableCreateCoupon allows.
     */
    public void setEgg(Egg egg) {
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                if (enableCreateCoupon()) {
                    Egg varEgg = (Egg) getTag("egg");
                    MenuParam varParam = new MenuParam();
                    varParam.put("egg", varEgg);
                    menuController.startMenu(thisMenu, menuController.eggMenu, varParam);
                }
            }
        };
        act.putTag("egg", egg);
        eggView.setAct(act);
        eggView.setEgg(egg);

        showTouchGuide();
    }

    /**
     * Both limits are checked even when the first fails, so both toasts can appear; the result is
     * false if the store is full or the daily coupon count is used up.
     */
    public boolean enableCreateCoupon() {
        boolean bResult = true;
        //coupon empty check && max check
        if (serverController.userInfo.isFullCoupon()) {
            String val2 = mainController.resources.getString(R.string.str_main_max_store_02);
            String val3 = mainController.resources.getString(R.string.str_main_max_store_03);
            String message = mainController.resources.getString(R.string.str_main_max_store_01)+Define.maxCoupon+val2+"\n"+val3;
            mainController.showToast(message);
            bResult = false;
        }
        //check daily coupon on.
        if (!mainController.serverController.checkDayCntCoupon()) {
            String message = resources.getString(R.string.str_max_daily_coupon_01).replace("$n", ""+ Define.dayCouponCnt);
            mainController.showToast(message);
            bResult = false;
        }

        return bResult;
    }

    /**
     * The next egg is due at the user's eggHatchTime plus Define.getEggDelay; updateEggTime counts
     * down to it while bEggTime is true.
     */
    public void startCountEgg() {
        if (serverController.userInfo==null) {
            return;
        }

        bEggTime = true;
        long createTime = serverController.userInfo.eggHatchTime;
        newEggCreate = createTime + Define.getEggDelay;
    }

    /**
     * Builds the tap action for a coupon view; the coupon is stored as a tag so each view's act
     * acts on its own coupon at tap time, whatever its state has become.
     */
    public Act getCouponAct(Coupon coupon) {
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                Coupon varCoupon = (Coupon) getTag("coupon");

                // A normal coupon has its expiry date checked and is then sent, a failed one is
                // offered for reissue, a used one only says so, and an expired one is offered for
                // removal. Any other state does nothing.
                switch (varCoupon.state) {
                    case Coupon.STATE_NORMAL:
                        checkCouponDate(varCoupon);
                        break;
                    case Coupon.STATE_FAIL:
                        showFailCoupon(varCoupon);
                        break;
                    case Coupon.STATE_USED:
                        mainController.showToast(R.string.str_main_used_coupon);
                        break;
                    case Coupon.STATE_EXPIRATION:
                        onInvalidCouponDate(varCoupon);
                        break;
                }
            }
        };
        act.putTag("coupon", coupon);
        return act;
    }

    /**
     * Offers to reissue a coupon whose earlier issue failed. The popup shows a preview card, and
     * confirming asks the server for the coupon again, but only if the coupon limits allow.
     */
    public void showFailCoupon(Coupon coupon) {
        //coupon 을 서버에서 받아오는 팝업을 보여주기.
        PopAct act = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                if (enableCreateCoupon()) {
                    Coupon varCoupon = (Coupon) getTag("coupon");
                    mainController.serverController.getCoupon(varCoupon);
                }
            }
        };
        act.putTag("coupon", coupon);
        PopAct act2 = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };

        CouponView couponView = new CouponView(3.5f, 110, 594, 142, mainController);
        couponView.setFailCoupon(coupon);

        String body = "\n"+"\n"+resources.getString(R.string.str_main_reissue_body);
        menuController.showPop(
                resources.getString(R.string.str_main_reissue_title),
                body,
                act,
                act2,
                true,
                couponView
        );
    }

    /**
     * Rebuilds the whole coupon section from current data: every old view and the send-all button
     * are destroyed and removed, then rows are stacked 162 units apart (142 card plus 20 gap).
     * Unlike createCouponList, it adds no guide card.
     */
    public void refreshCouponList() {
        scrollView.scrollTop();
        updateCouponCount();
        ArrayList<Coupon> couponList = mainController.serverController.userInfo.couponList;

        for (int i=0; i<couponViewList.size(); i++) {
            couponViewList.get(i).destroy();
            CouponView couponView = couponViewList.get(i);
            scrollView.removeItem(couponView);
        }
        couponViewList.clear();
        scrollView.removeItem(btnSendAll);
        btnSendAll.destroy();

        // couponLine.bottom is in screen units, so dividing by Define.scaleY converts it back to
        // the virtual units the views are placed in.
        float startY = couponLine.bottom/Define.scaleY+30;
        float left = UtilFunc.getAlignVirtualCenterX(594);
        int margin = 0;
        for (int i=0 ; i<couponList.size() ; i++) {
            // margin counts the rows already placed. For example, with 2 coupons, 1 failed and 3
            // used, the rows go at startY, +162, +324 (failed), +486 to +810 (used), and send-all
            // at +972.
            float top = startY+(i+margin)*162;
            CouponView couponView = new CouponView(left, top, 594, 142, mainController);
            Coupon coupon = couponList.get(i);
            couponView.setCoupon(coupon);
            Act act = getCouponAct(coupon);
            act.putTag("coupon", coupon);
            couponView.setAct(act);
            couponViewList.add(couponView);
            scrollView.addItem(couponView);
        }
        margin+=couponList.size();

        //set fail coupon list
        String failCoupons = fileHandler.loadValue(FileHandler.pathCoupon);
        if (failCoupons != null && !failCoupons.isEmpty()) {
            // Failed coupons are stored as comma-separated numbers; a non-numeric entry makes
            // Integer.valueOf throw NumberFormatException.
            String[] couponNoArray = failCoupons.split(",");
            for (int i = 0; i < couponNoArray.length; i++) {
                int number = Integer.valueOf(couponNoArray[i]);
                Coupon coupon = new Coupon(number, mainController);
                coupon.setFail();

                float top = startY+(i+margin)*162;

                CouponView couponView = new CouponView(left, top, 594, 142, mainController);
                couponView.setFailCoupon(coupon);
                couponView.setAct(getCouponAct(coupon));
                couponViewList.add(couponView);
                scrollView.addItem(couponView);
            }
            margin+=couponNoArray.length;
        }

        //set used coupons
        ArrayList<Coupon> usedCouponList = mainController.serverController.userInfo.usedList;
        for (int i=0 ; i<usedCouponList.size() ; i++) {
            float top = startY+(i+margin)*162;
            CouponView couponView = new CouponView(left, top, 594, 142, mainController);
            Coupon coupon = usedCouponList.get(i);
            couponView.setCoupon(coupon);
            // setUsed is called after setCoupon, so the used state is set on the coupon object
            // after the view has been filled from it.
            coupon.setUsed();
            couponView.setAct(getCouponAct(coupon));
            couponViewList.add(couponView);
            scrollView.addItem(couponView);
        }
        margin+=usedCouponList.size();

        int totalHeight = 162;
        float totalTop = startY+margin*totalHeight;
        createSendAll(totalTop);

        //coupon button show/hide
        if (serverController.userInfo.couponList.size() > 1) {
            btnSendAll.setVisible(true);
        } else {
            btnSendAll.setVisible(false);
        }
    }

    //return yIndex
    public float checkGuideCoupon(float alginLeft, float yIndex , int width, int height , float yMargin) {
        if (serverController.userInfo.eggTotal==0) {
            CouponView guideCoupon = new CouponView(alginLeft, yIndex, width, height, mainController);
            guideCoupon.setGuideCoupon();
            couponViewList.add(guideCoupon);
            scrollView.addItem(guideCoupon);
            return yIndex += yMargin;
        } else {
            return yIndex;
        }
    }

    public void createCouponList() {
        if (mainController.serverController.userInfo==null) {
            return;
        }

        // Header row at y 650: the title, the count placed right after the title, and the payment
        // button; the divider line goes 10 units under the button.
        titleCoupon = new TextView(65, 650, 200,50, mainController);
        titleCoupon.setText(R.string.coupon_title, 30);
        scrollView.addItem(titleCoupon);

        tvCouponCnt = new TextView(titleCoupon.virtualRight, 650, 150,50, mainController);
        updateCouponCount();
        scrollView.addItem(tvCouponCnt);

        btnPayment = new View(resources.getString(R.string.file_btn_payment), 510, 650, 144, 46, mainController);
        btnPayment.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                menuController.startMenu(thisMenu, menuController.paymentMenu, null);
            }
        });
        scrollView.addItem(btnPayment);

        int lineWidth = 600;
        float left = UtilFunc.getAlignVirtualCenterX(lineWidth);
        float top = btnPayment.virtualBottom + 10;

        couponLine = new RectView(left, top, lineWidth, 3, mainController);
        couponLine.setColor(Color.parseColor("#3f3f3f"));
        scrollView.addItem(couponLine);

        //add coupon btn

        ArrayList<Coupon> couponList = mainController.serverController.userInfo.couponList;
        couponViewList = new ArrayList<>();
        float yIndex = couponLine.virtualBottom + 30;
        float xLeft = UtilFunc.getAlignVirtualCenterX(594);
        float yMargin = 162;
        //add guide coupon when empty
        yIndex = checkGuideCoupon(xLeft, yIndex, 594, 142, yMargin);

        //add new coupon
        int i=0;
        for (; i<couponList.size() ; i++) {
            float top2 = yIndex+i*yMargin;

            CouponView couponView = new CouponView(xLeft, top2, 594, 142, mainController);
            Coupon coupon = couponList.get(i);
            couponView.setCoupon(coupon);
            Act act = getCouponAct(coupon);
            act.putTag("coupon", coupon);
            couponView.setAct(act);
            couponViewList.add(couponView);
            scrollView.addItem(couponView);
        }

        //set fail coupon list
        int couponIndex = i;
        String failCoupons = fileHandler.loadValue(FileHandler.pathCoupon);
        if (failCoupons != null && !failCoupons.isEmpty()) {
            String[] couponNoArray = failCoupons.split(",");
            // Example: with 3 coupons and failed "12,15", couponIndex runs 3 to 4 while reading
            // entries 0 and 1, placing rows at yIndex+486 and +648. With no failed list,
            // couponIndex stays at 3.
            for (; couponIndex < couponNoArray.length+i ; couponIndex++) {
                int number = Integer.valueOf(couponNoArray[couponIndex-i]);
                Coupon coupon = new Coupon(number, mainController);
                coupon.setFail();

                float yIndex2 = yIndex+couponIndex*yMargin;

                CouponView couponView = new CouponView(xLeft, yIndex2, 594, 142, mainController);
                couponView.setFailCoupon(coupon);
                couponView.setAct(getCouponAct(coupon));
                couponViewList.add(couponView);
                scrollView.addItem(couponView);
            }
        }

        //set used coupons
        ArrayList<Coupon> usedCouponList = mainController.serverController.userInfo.usedList;
        // i is reused from zero for the used list; the used rows are offset by couponIndex so they
        // follow the failed rows.
        for (i=0 ; i<usedCouponList.size() ; i++) {
            float top2 = yIndex+(couponIndex+i)*yMargin;
            CouponView couponView = new CouponView(xLeft, top2, 594, 142, mainController);
            Coupon coupon = usedCouponList.get(i);
            couponView.setCoupon(coupon);
            coupon.setUsed();
            couponView.setAct(getCouponAct(coupon));
            couponViewList.add(couponView);
            scrollView.addItem(couponView);
        }

        // Total rows, excluding any guide card, because yIndex already includes it; send-all goes
        // right under the last row.
        int listSize = couponIndex+usedCouponList.size();
        float totalTop = yIndex+listSize*yMargin;
        createSendAll(totalTop);
    }

    /**
     * Places a 324x77 centred button at the given top. Its texture handle is looked up in
     * TextureManager.handleMap, so main_totalcouponbt.png must already be loaded there.
     */
    public void createSendAll(float totalTop) {
        int totalWidth = 324;
        int totalHeight = 77;
        float totalLeft = UtilFunc.getAlignVirtualCenterX(totalWidth);

        int handle = TextureManager.handleMap.get("main_totalcouponbt.png");
        btnSendAll = new TextView(handle, totalLeft, totalTop, totalWidth, totalHeight, mainController);
        btnSendAll.setText(R.string.str_main_send_all, 33);
        scrollView.addItem(btnSendAll);

        Act totalSendAct = new Act() {
            @Override
            public void run() {
                super.run();
                sendAll();
            }
        };
        btnSendAll.setAct(totalSendAct);

        if (serverController.userInfo.couponList.size() > 1) {
            btnSendAll.setVisible(true);
        } else {
            btnSendAll.setVisible(false);
        }
    }

    /**
     * Fetches server time, then checks each live coupon against it and stops at the first expired
     * one. One expired coupon blocks sending all of them with a toast; if none is expired, the
     * send menu opens. A null or empty date does nothing.
     */
    public void checkCouponDateAll() {
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                String date = (String) getTag("date");
                if (date==null || date.isEmpty()) {
                    return;
                }

                boolean bExpired = false;
                for (int i=0; i<serverController.userInfo.couponList.size() ;i++) {
                    Coupon coupon = serverController.userInfo.couponList.get(i);
                    bExpired = coupon.checkExpiration(date);
                    if (bExpired) {
                        break;
                    }
                }

                if (bExpired) {
                    mainController.showToast(R.string.str_main_have_expiration);
                } else {
                    onValidCouponDateAll();
                }
            }
        };
        serverController.getServerTime(act);
    }

    public void sendAll() {
        checkCouponDateAll();
    }

    public void onValidCouponDateAll() {
        //coupon list 보여주기.
        MenuParam sendParam = new MenuParam();
        // Passes the userInfo coupon list itself, not a filtered list.
        sendParam.put("coupons", serverController.userInfo.couponList);
        menuController.startMenu(thisMenu, menuController.sendMenu, sendParam);
    }

    public void createBottom() {
        // Places the bar at the bottom of the virtual screen; for example, a virtual height of
        // 1280 gives a top of 1160.
        float yIndex = Define.surfaceHeight/Define.scaleY - bottomHeight;
        int height = bottomHeight;
        bottomView = new BottomView(0, yIndex, 720, height, mainController);
        bottomView.setColor(Color.rgb(41,41,41));
        addDraw(bottomView);
        // Only the bar's name label is registered for touch.
        addTouch(bottomView.tvName);
    }

    public void updateCouponCount() {
        if (mainController.serverController.userInfo==null) {
            Log.e(TAG, "mainController.serverController.userInfo is null");
            return;
        }
        int couponCnt = mainController.serverController.userInfo.couponList.size();

        // Shows the count as live coupons over Define.maxCoupon, for example "3/" followed by the
        // max.
        tvCouponCnt.setText(couponCnt+"/" + Define.maxCoupon, 30);
    }

    //coupon 을 보내기 전에, 만료기간 체크 먼저 ... 해서 valid 하면
    public void checkCouponDate(Coupon coupon) {
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                String currentDate = (String) getTag("date");
                Coupon couponVar = (Coupon) getTag("coupon");
                if (currentDate == null || currentDate.isEmpty()) {
                    return;
                }

                // 만료기간 체크
                boolean bExpired = couponVar.checkExpiration(currentDate);
                if (!bExpired) {
                    onValidCouponDate(couponVar);
                } else {
                    onInvalidCouponDate(couponVar);
                }
            }
        };
        act.putTag("coupon", coupon);
        serverController.getServerTime(act);
    }

    // 만료되지 않았으면
    public void onValidCouponDate(Coupon coupon) {
        //coupon 보내는 팝업 start
        MenuParam sendParam = new MenuParam();
        sendParam.put("coupon", coupon);
        menuController.startMenu(thisMenu, menuController.sendMenu, sendParam);
    }

    // 만료된 쿠폰 제거
    public void onInvalidCouponDate(Coupon coupon) {
        PopAct removeAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                Coupon expiredCoupon = (Coupon) getTag("coupon");
                // Removal updates userInfo first, so refreshCouponList rebuilds without the coupon
                // and the count drops; the server log line then records its number.
                serverController.userInfo.removeCoupon(expiredCoupon);
                refreshCouponList();

                //서버 로그
                String expirationRemoveLogInfo = "만료 쿠폰 삭제" + expiredCoupon.number;
                serverController.putUserData(expirationRemoveLogInfo);
            }
        };
        removeAct.putTag("coupon", coupon);
        PopAct cancelAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };

        coupon.setExpiration();
        mainController.showToast(resources.getString(R.string.coupon_invalid_date));

        menuController.showPop(R.string.str_main_expiration_title,R.string.str_main_expiration_body, removeAct, cancelAct);
    }


    /**
     * Builds the fixed description panel: a 600-wide box at y 450, centred on
     * Define.virtualCenterX, with three text lines.
     */
    public void createDes() {
        float left = Define.virtualCenterX - 300;
        desBack = new View("des_back.png",left, 450, 600, 150, mainController);

        des01 = new TextView(left, 462, 600, 50, mainController);
        // Integer division turns the egg delay in ms into whole hours, for example 7,200,000 gives
        // "2"; any part of an hour is dropped.
        String time = Define.getEggDelay/3600000L+"";
        String value = mainController.resources.getString(R.string.main_des_01);
        String content = value.replace("$t", time);
        des01.setText(content, 26);
        des01.setTextColor(Color.YELLOW);

        des02 = new TextView(-1, left, 500, 600, 50, mainController);
        int highValue=0;
        int lowValue=0;
        // The reward range takes the first and last entries of eggProbList as the low and high
        // ends; an empty list gives "0~0".
        if (!Define.eggProbList.isEmpty()) {
            lowValue = Define.eggProbList.get(0).val;
            highValue = Define.eggProbList.get(Define.eggProbList.size()-1).val;
        }
        String content02 = mainController.resources.getString(R.string.main_des_02).replace("$r", lowValue+"~"+highValue);
        des02.setText(content02, 26);

        des03 = new TextView(-1, left, 545, 600, 50, mainController);
        des03.setText(R.string.main_des_03, 22);

        scrollView.addItem(desBack);
        scrollView.addItem(des01);
        scrollView.addItem(des02);
        scrollView.addItem(des03);
    }

    public void createScroll() {
        int scrollTop = 98;
        // The scroll area fills the virtual screen height minus the action bar and the bottom
        // strip; for example, 1280 - 98 - 120 gives 1062. It starts at a fixed top of 98.
        int totalHeight = (int)(Define.surfaceHeight/Define.scaleY) - menuController.actionBar.virtualHeight - bottomHeight;
        scrollView = new ScrollView(
                -1,
                0,
                scrollTop,
                720,
                totalHeight,
                mainController,
                ScrollView.TYPE_SCROLL_VERTICAL,
                0,
                100
        );
        scrollView.setSlide(true);
        scrollView.setMoveLimit(Define.scrollTouchValue* Define.scaleX);
    }

    @Override
    public void update() {
        // The scroll is updated first, then the egg timer, then the roulette timer.
        updateScroll();
        updateEggTime();
        updateRouletteTime();
    }

    /**
     * Counts down to newEggCreate. The progress ratio runs from 1 down to 0; for example, half the
     * delay left gives 0.5. Once the time reaches zero or below, readyNewEgg stops the count, so
     * it runs only once per countdown.
     */
    public void updateEggTime() {
        if (bEggTime) {
            elapse = newEggCreate - ServerTimer.timestamp;
            if (elapse>0) {
                String remainTime = mainController.dateHandler.changeToTime(elapse);
                eggView.setRemain(remainTime);

                float ratio = elapse*1.0f/Define.getEggDelay;
                eggView.setProgRatio(ratio);
            } else {
                readyNewEgg();
            }
        }
    }

    /**
     * Clears the roulette countdown state and enables the roulette.
     */
    public void stopRouletteCount() {
        //stop roullette
        bRouletteTime = false;
        newRouletteCreate = 0;
        elapseRoulette = 0;

        vRoulette.setEnable(true);
    }

    /**
     * Starts the roulette countdown only if userInfo exists and the server-time request returns at
     * least four fields; otherwise it returns and no countdown runs.
     */
    public void startRouletteCount(long time) {
        if (serverController.userInfo==null) {
            return;
        }
        String[] strings = serverController.requestServerTime();
        if (strings==null || strings.length<4) {
            return;
        }

        bRouletteTime = true;
        newRouletteCreate = time;
    }

    /**
     * Only requests server time; the result is discarded.
     */
    public void cheatRoulette() {
        serverController.requestServerTime();
    }

    /**
     * Once the due time passes, stopRouletteCount re-enables the roulette and ends the countdown.
     */
    public void updateRouletteTime() {
        if (bRouletteTime) {
            long currentTime = ServerTimer.timestamp;
            elapseRoulette = newRouletteCreate - currentTime;

            if (elapseRoulette>0) {
                String remainTime = mainController.dateHandler.changeToTime(elapseRoulette);
                vRoulette.setRemain(remainTime);
            } else {
                stopRouletteCount();
            }
        }
    }

    /**
     * When the hatch time is up: a user with no eggs gets one at once, and otherwise the next tap
     * leads to the ad popup. In both cases the timer shows zero, the timer and progress bar are
     * hidden, and counting stops.
     */
    public void readyNewEgg() {
        if (serverController.userInfo.eggTotal==0) {
            //my egg empty
            createNewEgg();
        } else {
            Act adAct = new Act() {
                @Override
                public void run() {
                    super.run();
                    showAdPop();
                }
            };
            eggView.setAct(adAct);
        }
        eggView.setRemain(mainController.dateHandler.changeToTime(0L));
        eggView.hideTimer();
        eggView.hideProg();

        stopCountEgg();

        showTouchGuide();
    }

    /**
     * Offers a rewarded ad; a new egg is created only inside the reward callback, not when the
     * popup is confirmed.
     */
    public void showAdPop() {
        //광고 보고 새알 얻기.

        PopAct adAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                Act rewardAct = new Act() {
                    @Override
                    public void run() {
                        super.run();
                        createNewEgg();
                    }
                };
                mainController.admobManager.showReward(AdmobManager.ADMOB_REWARD_EGG, rewardAct);
            }
        };

        PopAct cancelAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };
        menuController.showPop(R.string.str_main_egg_ad_title, R.string.str_main_egg_ad_body, adAct, cancelAct);
    }

    public void changeName(String newName) {
        bottomView.setName(newName);
    }

    public void stopCountEgg() {
        bEggTime = false;
        newEggCreate = 0;
        elapse = 0;
    }

    /**
     * Creates the egg through eggController and rebinds the egg view to it, which also replaces
     * the view's tap action.
     */
    public void createNewEgg() {
        Egg egg = eggController.createEgg();
        setEgg(egg);

        mainController.showToast(R.string.str_main_egg_new);
    }

    public void showTouchGuide() {
        if (eggView!=null) {
            eggView.showTouchGuide();
        }
    }

    public void updateScroll() {
        if (scrollView!=null) {
            scrollView.update();
        }
    }

    /**
     * The scroll content is drawn before super.draw, so the menu's own views (bottom bar, dim,
     * name editor) render on top of it.
     */
    @Override
    public void draw(float[] vpMatrix) {
        if (scrollView!=null) {
            scrollView.draw(vpMatrix);
        }

        super.draw(vpMatrix);
    }

    /**
     * Draws the description views directly; draw does not call it, since those views are already
     * scroll items.
     */
    public void drawDes(float[] vpMatrix) {
        //draw des
        desBack.draw(vpMatrix);
        des01.draw(vpMatrix);
        des02.draw(vpMatrix);
        des03.draw(vpMatrix);
    }

    /**
     * Acts only when the base onBack returns true. The back key first closes the action-bar menu,
     * then the name editor, and otherwise asks whether to exit.
     */
    @Override
    public boolean onBack() {
        boolean result = super.onBack();
        if (result) {
            if (actionBar.menuView.visible) {
                actionBar.hideMenu();
            } else if (nameController != null && nameController.isEditShow()) {
                nameController.hideEditName();
            } else {
                showExit();
            }
        }
        return result;
    }

    public void showExit() {
        PopAct btnYesAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                // Ends the app with a Korean reason string meaning normal exit.
                mainController.finish("정상 종료");
            }
        };
        PopAct btnNoAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };
        menuController.showPop(R.string.str_exit_title, R.string.str_exit_body, btnYesAct, btnNoAct);
    }

    @Override
    public void loadTextures() {
        super.loadTextures();
    }

    @Override
    public View onTouch(TouchEvent touchEvent) {
        // The menu's own touch targets get the first chance, and the scroll is tried only when
        // none of them took the event.
        View touch = super.onTouch(touchEvent);
        if (touch==null && scrollView!=null) {
            touch = scrollView.onTouch(touchEvent);
        }

        return touch;
    }

    /**
     * After the base teardown, also closes the action-bar menu, the notification and the name
     * editor, so none of them is left open.
     */
    @Override
    public void destroy() {
        super.destroy();
        destroyActionBar();

        if (nameController!=null && nameController.isEditShow()) {
            nameController.hideEditName();
        }
    }

    public void destroyActionBar() {
        if (actionBar!=null) {
            if (actionBar.menuView.visible) {
                actionBar.hideMenu();
            }
            if (actionBar.vNoti.visible) {
                actionBar.hideEvent();
            }
        }
    }
}
