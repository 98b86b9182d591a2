/*
 * Runs the roulette screen. init builds the wheel, the Start and OK buttons and a hidden back
 * light, fetches the wheel design from the server and restores a saved count of consecutive blank
 * spins. Tapping Start disables itself, fetches the design again and picks a reward: the
 * first-spin list, the forced list after a blank streak, or a weighted draw. If that reward pays
 * rubies it first obtains a server coupon, then tells RouletteView to spin. When the wheel stops,
 * RouletteView calls onReward, which records a blank and grows the streak, or registers the coupon
 * and plays its pop-in animation.
 */
package eldorado.mobile.wallet.menu.roulette;

import android.graphics.Bitmap;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.animation.AniListener;
import eldorado.mobile.wallet.animation.Animation;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.coupon.CouponView;
import eldorado.mobile.wallet.exception.NetworkError;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.send.RoundButton;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.utility.ImageLoader;
import eldorado.mobile.wallet.utility.UtilFunc;

import org.json.JSONObject;

public class RouletteMenu extends Menu {

    public static final float ROTATE_SPEED = 29.3f;

    public RouletteView rouletteView;

    public RoundButton btnStart;
    public RoundButton btnOk;
    public RoundButton btnCheckID;
    public CouponView couponView;
    /**
     * Rotating twinkle texture behind the wheel; it stays hidden until the coupon card's entry
     * animation has finished.
     */
    public View backLight;

    public ServerController serverController;

    /**
     * Taken from the menu parameters; when true, the spin draws its ruby amount from
     * Define.rouletteFirstReward instead of the weighted or blank-streak picks.
     */
    public boolean isFirstRoulette;

    //===========================================================================
    public RouletteMenu(MainController mainController) {
        //===========================================================================
        super(mainController);
        dirName = "roulette";
    }

    /**
     * Counts consecutive spins that ended blank and is saved under
     * FileHandler.PATH_ROULETTE_BLANK. Once it reaches Define.rouletteBlankInfo.blankLimit, the
     * next spin uses the blank-streak reward list.
     */
    public int blankCnt = 0;

    //===========================================================================
    @Override
    public void init(MenuParam param) {
        //===========================================================================
        super.init(param);

        setBaseColor(41, 41, 41);

        serverController = mainController.serverController;

        // The key is optional; without it isFirstRoulette keeps its current value, which is false
        // on a new menu.
        if(param.map.containsKey("isFirstRoulette")){
            this.isFirstRoulette = (boolean)param.get("isFirstRoulette");
        }

        setActionBar();

        createRoulette();
        createBtn();

        createBackLight();

        // 빈 횟수 불러와야 함
        String strBlankCnt = fileHandler.loadValue(FileHandler.PATH_ROULETTE_BLANK);
        // An empty stored value starts the streak at 0; any other value is parsed as a decimal
        // integer.
        if(!strBlankCnt.isEmpty()){
            blankCnt = Integer.valueOf(strBlankCnt);

        }else{
            blankCnt = 0;
        }



    }

    //===========================================================================
    public void createBtn(){
    //===========================================================================

        int wRoundBtn = 300;
        int hRoundBtn = 100;
        // Start and OK share the same position, and only one is shown at a time: Start before the
        // spin, OK after the result.
        btnStart = new RoundButton(UtilFunc.getAlignVirtualCenterX(wRoundBtn), 850f, wRoundBtn, hRoundBtn, mainController);
        btnStart.tvSend.setText(R.string.roulette_btn_start, 45);
        btnStart.setVisible(true);
        addDraw(btnStart);
        btnStart.setAct(new Act() {
            @Override
            public void run() {
                super.run();

                // Hiding Start before spinning keeps it off screen for the rest of this menu;
                // startRoulette also drops its action and touch registration.
                btnStart.setVisible(false);
                startRoulette();
            }
        });
        addTouch(btnStart);


        btnOk = new RoundButton(UtilFunc.getAlignVirtualCenterX(wRoundBtn), 850f, wRoundBtn, hRoundBtn, mainController);
        btnOk.tvSend.setText(R.string.str_pop_confirm, 45);
        btnOk.setVisible(false);
        addDraw(btnOk);
        btnOk.setAct(new Act() {
            @Override
            public void run() {
                super.run();

                // OK only goes back; onBack switches to the main menu only while the wheel is not
                // spinning.
                onBack();
            }
        });
        addTouch(btnOk);
    }

    /**
     * Shared vertical centre for the wheel, the coupon card and the back light, so all three line
     * up on one line.
     */
    public float rouletteCenterY = 500f;

    //===========================================================================
    public void createRoulette(){
    //===========================================================================

        int w = 432;
        int h = 450;
        float x = UtilFunc.getAlignVirtualCenterX(w);
        float y = UtilFunc.getAlignVirtualCenterY(h);
        // The top edge is rouletteCenterY - h/2 = 500 - 225 = 275, which puts the wheel's centre
        // at rouletteCenterY.
        rouletteView = new RouletteView(x, rouletteCenterY - h / 2.f, w, h, mainController);
        rouletteView.vArrow.setVisible(true);

        setRouletteDesign();

        rouletteView.setScalePivot(rouletteView.centerX, rouletteView.centerY);
        addDraw(rouletteView);

    }

    //===========================================================================
    public boolean setRouletteDesign(){
        //===========================================================================
        boolean isSuccess = false;
        // Fetches the design and hands it to the wheel. A NetworkError shows the error popup and
        // returns false, and the wheel keeps whatever design it had before.
        try {
            JSONObject rouletteDesignJObj = serverController.getRouletteDesign();

            RouletteDesign rouletteDesign = new RouletteDesign(rouletteDesignJObj);

            rouletteView.setDesign(rouletteDesign);

            isSuccess = true;
        } catch (NetworkError networkError) {

            serverController.showNetworkError(false);

        }

        return isSuccess;
    }

    //===========================================================================
    public void startRoulette(){
    //===========================================================================
        btnStart.setAct(null);
        // Start loses both its action and its touch handling first, so a second tap cannot begin
        // another spin while this one is being prepared.
        removeTouch(btnStart);

        // 서버 디자인을 불러옴

        try {
            // The design is fetched again before every spin, so the reward pick uses the server's
            // current segments and weights. If either check fails, control goes to the shared
            // network-error handler below.
            if(!serverController.checkNetwork(activity)){
                throw new NetworkError();
            }

            if(!setRouletteDesign()){
                throw new NetworkError();
            }

            final RouletteDesign.RouletteItem reward;

            // Three tiers are checked in order: first-spin list, then the forced blank-streak list
            // once blankCnt reaches the limit, else the weighted draw. Example: with blankLimit 3
            // and blankCnt 3, createBlankReward is used.
            if(isFirstRoulette){
                reward = rouletteView.createFirstReward();

            }else if(blankCnt >= Define.rouletteBlankInfo.blankLimit){
                reward = rouletteView.createBlankReward();

            }else{
                reward = rouletteView.createRewardItem();
            }

            // A segment paying no ruby spins with no coupon, and onReward treats that as a blank.
            // A paying segment must get a coupon first, or the spin is abandoned as a network
            // error.
            if(reward.ruby == 0){
                rouletteView.start(null);

            }else {
                Coupon coupon = getCoupon(reward);
                if(coupon == null){
                    throw new NetworkError();
                }
                rouletteView.start(coupon);
            }

        } catch (NetworkError networkError) {

            serverController.showNetworkError(false);
        }

    }
    /**
     * Asks the server for a coupon of the reward's ruby amount for the current user. A null reply
     * returns null, which startRoulette turns into a network error.
     */
    public Coupon getCoupon(RouletteDesign.RouletteItem reward){


        String jString = serverController.requestCoupon(serverController.userInfo.id, reward.ruby + "");
        if(jString == null){
            return null;
        }

        Coupon coupon;
        // The reply is only searched for the text "NONE", not parsed; any other reply goes to the
        // Coupon constructor as it is.
        if(jString.contains("NONE")){

            // Made once and asked once more: a coupon that is still missing fails the spin.
            serverController.requestMakeCoupon(reward.ruby + "");
            jString = serverController.requestCoupon(serverController.userInfo.id, reward.ruby + "");
            coupon = jString == null || jString.contains("NONE") ? null : new Coupon(jString, mainController);

        }else{

            coupon = new Coupon(jString, mainController);
        }
        return coupon;
    }

    //===========================================================================
    public void onReward(RouletteDesign design, Coupon coupon){
    //===========================================================================
        if(coupon == null){
            // A null coupon means a blank spin: the user sees a toast, OK appears at once, the
            // result is sent under a fixed label, and the streak grows by one and is saved.
            // Example: blankCnt 2 becomes 3 and "3" is stored.
            mainController.showToastTop(R.string.roulette_blank);
            btnOk.setVisible(true);

            mainController.serverController.putRouletteResult(design, "꽝");
            ++blankCnt;

            fileHandler.saveValue(FileHandler.PATH_ROULETTE_BLANK, "" + blankCnt);
        }else{
            // A win saves the streak as "0"; the in-memory blankCnt is not changed here and is
            // only reloaded from the file by the next init.
            fileHandler.saveValue(FileHandler.PATH_ROULETTE_BLANK, "0");
            startCouponAni(design, coupon);
        }



    }

    //===========================================================================
    public void startCouponAni(RouletteDesign design, final Coupon coupon){
    //===========================================================================


        // 쿠폰 정보 추가
        coupon.setNew(true);
        serverController.userInfo.addCouponHead(coupon);

        // 서버에 쿠폰 정보 업데이트
        serverController.updateUserData("쿠폰 발급:" + coupon.number);
        // 쿠폰 정보 등록
        serverController.requestAssignedCoupon("" + coupon.rubyCnt, coupon.number);

        // Unlike the blank case, this result label carries the number of rubies won.
        mainController.serverController.putRouletteResult(design, "루비 " + coupon.rubyCnt);

        int w = 594;
        int h = 142;
        // The card is 142 high, so rouletteCenterY - 71 centres it vertically on the wheel.
        CouponView couponView = new CouponView(UtilFunc.getAlignVirtualCenterX(w), rouletteCenterY - 71, w, h, mainController);
        couponView.setCoupon(coupon);
        couponView.setNewMark(false);
        couponView.setScalePivot(couponView.centerX, couponView.centerY);

        // The entry is a two-stage pop: scale 0.1 to 1.2 over 200, then 1.2 back to 1 over 80. The
        // back light and the OK button appear only after the second stage ends.
        float zoomInScale = 1.2f;
        Animation animation = new Animation() {
            @Override
            public void setData() {
                duration = 200;
                srcScale = 0.1f;
                dstScale = zoomInScale;
            }
        };

        AniListener aniListener = new AniListener(){
            @Override
            public void onAnimationEnd(Animation anim) {
                super.onAnimationEnd(anim);

                // The card is read back from the tag that is stored below before the first
                // animation starts.
                CouponView couponView = (CouponView)getTag("couponView");

                Animation ani = new Animation() {
                    @Override
                    public void setData() {
                        duration = 80;
                        srcScale = zoomInScale;
                        dstScale = 1;
                    }
                };

                couponView.setAnimation(ani);
                couponView.startAni(true);

                ani.setAniListener(new AniListener(){
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        super.onAnimationEnd(anim);

                        startBackLight();

                        btnOk.setVisible(true);
                    }
                });

            }
        };

        // The tag must be set before startAni so that the end callback can find the card.
        aniListener.putTag("couponView", couponView);

        animation.setAniListener(aniListener);

        couponView.setAnimation(animation);
        couponView.startAni(true);

        addDraw(couponView);

    }


    //===========================================================================
    public void createBackLight(){
    //===========================================================================

        int handle = textureManager.getDynamicHandle().handle;
        // Allocates a dynamic texture handle and binds the asset bitmap to it; the View below is
        // built on that handle instead of a named texture.
        Bitmap bitmap = ImageLoader.getAssetImage(
                context,
                "image/egg/ef_twinkle2.png");
        textureManager.bindTexture(handle, bitmap);

        int w = 1070;
        int h = 768;
        // The light is 1070 by 768, centred horizontally and on rouletteCenterY, and is hidden
        // until startBackLight runs.
        backLight = new View(handle, UtilFunc.getAlignVirtualCenterX(w), rouletteCenterY - h / 2f, w, h, mainController);
        backLight.setVisible(false);
        addDraw(backLight);

    }

    //===========================================================================
    public void startBackLight(){
    //===========================================================================
        Animation animation = new Animation(){
            @Override
            public void setData() {
                // One full turn every 5000 duration units, repeating without end.
                degreeZ = 360;
                duration = 5000;
                repeatMode = ANI_MODE_INFINITY;
            }
        };
        backLight.setAnimation(animation);
        backLight.startAni(true);
        backLight.setVisible(true);
    }

    //===========================================================================
    public void setActionBar(){
        //===========================================================================

        setTitle(R.string.str_action_title_07);
        // Only the back button stays visible; the exit and menu buttons, the ranking event and the
        // notice are all hidden.
        actionBar.btnExit.setVisible(false);
        actionBar.btnMenu.setVisible(false);
        actionBar.btnPrev.setVisible(true);

        actionBar.hideRankingEvent();
        actionBar.hideNoti();

    }

    //===========================================================================
    @Override
    public void update() {
        //===========================================================================

        rouletteView.update();
    }

    //===========================================================================
    @Override
    public void draw(float[] mat) {
        //===========================================================================

        super.draw(mat);
    }

    //===========================================================================
    @Override
    public boolean onBack() {
        //===========================================================================
        boolean b = super.onBack();
        // Navigation happens only when the base class accepts the back press and the wheel is
        // idle. During a spin the base result is still returned, but the menu stays.
        if(b){
            if(!rouletteView.bStart) {
                menuController.startMenu(thisMenu, menuController.mainMenu, null);
            }
        }

        return b;
    }

    //===========================================================================
    @Override
    public void loadTextures() {
        //===========================================================================
        super.loadTextures();
    }

    //===========================================================================
    @Override
    public View onTouch(TouchEvent touchEvent) {
        //===========================================================================

        return super.onTouch(touchEvent);
    }





    //===========================================================================
    @Override
    public void destroy() {
        //===========================================================================
        super.destroy();

        // Closes the action bar's menu panel and notice view if either is still open when this
        // menu is torn down.
        destroyActionBar();

    }

    //===========================================================================
    public void destroyActionBar(){
    //===========================================================================
        if(actionBar != null){
            if(actionBar.menuView.visible){
                actionBar.hideMenu();
            }

            if(actionBar.vNoti.visible){
                actionBar.hideEvent();
            }
        }
    }


}
