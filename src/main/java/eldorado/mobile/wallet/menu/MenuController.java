/*
 * Acts as the root menu that owns every screen menu, the shared action bar and the popup layer,
 * and forwards each frame's update, draw, check, back and touch calls to whichever menu is
 * current. init builds the font, the action bar, the dimming backdrop and all menus, hands off to
 * either the emulator check or the permission flow, and looks for cloned-app packages. After that,
 * startMain may show a start-up interstitial, then switches to the main menu and runs the
 * server-driven startup checks. Menu changes and popups go through startMenu and startPop, which
 * set curMenu and curPop. While curPop is set, menu updates pause and touches go only to the
 * popup.
 */
package eldorado.mobile.wallet.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.MyRunnable;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.ad.Admob.AdmobManager;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.exception.NetworkError;
import eldorado.mobile.wallet.gl.MainGLSurfaceView;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.egg.EggMenu;
import eldorado.mobile.wallet.menu.main.MainMenu;
import eldorado.mobile.wallet.menu.name.SendNameMenu;
import eldorado.mobile.wallet.menu.pass.PassMenu;
import eldorado.mobile.wallet.menu.payment.PaymentMenu;
import eldorado.mobile.wallet.menu.permission.PermissionMenu;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.pop.PopMenu;
import eldorado.mobile.wallet.menu.ranking.RankingMenu;
import eldorado.mobile.wallet.menu.roulette.RouletteMenu;
import eldorado.mobile.wallet.menu.send.SendMenu;
import eldorado.mobile.wallet.menu.view.NoticeView;
import eldorado.mobile.wallet.menu.view.PopView;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.notice.Notice;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * Is itself a Menu. curMenu equals this until a real menu starts, and every forwarding method
 * skips curMenu when it is this, so it never calls back into its own update, draw or check.
 */
public class MenuController extends Menu {
    /**
     * Target of the forwarded update, draw, check, back and touch calls. Only setCurMenu writes
     * it, and it is reached through startMenu and startPop.
     */
    public Menu curMenu;

    public MainMenu mainMenu;
    public SendMenu sendMenu;
    public PaymentMenu paymentMenu;
    public EggMenu eggMenu;
    public RankingMenu rankingMenu;
    public PassMenu passMenu;
    public RouletteMenu rouletteMenu;
    public PermissionMenu permissionMenu;
    public SendNameMenu sendNameMenu;

    public PopMenu popMenu;
    /**
     * Non-null only while a popup is showing. startPop sets it to the one reused popMenu, and
     * hidePop clears it once the last queued view is closed.
     */
    public PopMenu curPop;
    public ActionBar actionBar;
    /**
     * A full-screen black rectangle at alpha 128, drawn under curPop to dim the menu behind it.
     */
    public RectView backPop;
    public Typeface font;
    public int stepCnt = 0;

    public MenuController(MainController _mc) {
        super(_mc);
        // dirName becomes part of the labels that startMenu passes to updateUserData.
        dirName = "common";
    }

    @Override
    public void init(MenuParam menuParam) {
        super.init(menuParam);
        // Starting with curMenu set to this keeps the forwarding methods idle until
        // startPermissionMenu or startMenu swaps in a real menu.
        setCurMenu(this);
        setFont();
        createAction();
        createPop();

        // Only constructs the menus. Each one's init runs later, when startMenu makes it current.
        createMenu();

        // Runs before checkClonePackage, which reads mainController.appNames.
        mainController.makeAppsNames();
        if(Define.bCheckEmulator) {
            mainController.checkEmulator();
        } else {
            mainController.startPermission();
        }

        // 복제 앱 체크
        String clonePackage = checkClonePackage(mainController.appNames);
        // When isCloneKr is false, the clone popup appears only when Define.isKR() is false. When
        // it is true, the popup appears in every case.
        if( clonePackage != null ) {
            if( Define.isCloneKr == false ) {
                if( Define.isKR() == false ) {
                    mainController.showCloneApp(clonePackage);
                }
            } else {
                mainController.showCloneApp(clonePackage);
            }
        }
    }

    /**
     * Returns the first entry of appNames that contains any Define.cloneAppNames fragment as a
     * substring and is not an exact entry of Define.noCloneAppList. It returns null when there is
     * no match, when appNames is empty, or when cloneAppNames is empty.
     */
    public String checkClonePackage(ArrayList<String> appNames) {
        String clonePackageName = null;

        for( int i = 0; i < appNames.size(); i++ ) {
            String appName = appNames.get(i);
            for( int j = 0; j < Define.cloneAppNames.size(); j++ ) {
                // check When package name is not in noClone list
                boolean bNotNoClone = !checkNoCloneApp(appName);
                if(bNotNoClone) {
                    if( appName.contains(Define.cloneAppNames.get(j)) ) {
                        return appName;
                    }
                }
            }
        }

        return clonePackageName;
    }

    /**
     * Compares exact, case-sensitive names. An empty noCloneAppList gives false, so every name
     * becomes a candidate.
     */
    public boolean checkNoCloneApp(String appName) {
        boolean bNoClonePackage = false;

        for(int i = 0; i < Define.noCloneAppList.size(); i++) {
            if( Define.noCloneAppList.get(i).equals(appName) ) {
                bNoClonePackage = true;
                break;
            }
        }

        return bNoClonePackage;
    }

    public void createMenu() {
        mainMenu = new MainMenu(mainController);
        sendMenu = new SendMenu(mainController);
        paymentMenu = new PaymentMenu(mainController);
        eggMenu = new EggMenu(mainController);
        rankingMenu = new RankingMenu(mainController);
        passMenu = new PassMenu(mainController);
        popMenu = new PopMenu(mainController);
        rouletteMenu = new RouletteMenu(mainController);
        sendNameMenu = new SendNameMenu(mainController);
    }

    /**
     * Builds a new PermissionMenu and starts it with the two-argument startMenu, which destroys
     * nothing, because curMenu is still this controller. startMain later leaves permissionMenu
     * through the three-argument startMenu.
     */
    public void startPermissionMenu() {
        permissionMenu = new PermissionMenu(mainController);
        startMenu(permissionMenu, null);
    }

    /**
     * The checks run in this order, and each one may add a popup to popMenu. hidePop then steps
     * through the queued views with nextPop before the popup layer closes. Without userInfo no
     * check runs.
     */
    public void initCheck() {
        if( serverController.userInfo == null )
            return;

        checkServer();
        checkPromotionCoupon();
        checkVersion();
        checkBlock();
        checkPreAppInstalled();
        checkNotice();
    }

    public void checkServer() {
        if( Define.bServerChecking == true ) {
            showServerChecking();
        }
    }

    public void showServerChecking() {
        // Passed as the OK action with bCancelable false, so dismissing the maintenance notice
        // ends the app.
        PopAct cancelAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                mainController.finish("서버 점검 종료");
            }
        };

        String title = resources.getString(R.string.server_checking_title);
        String body;
        if( Define.isKR() ) {
            body = Define.serverCheckingKR;
        } else {
            body = Define.serverCheckingEN;
        }
        showPop(title, body, cancelAct, null, false, null);
    }

    public void startMain() {
        try {

            // Moves from permissionMenu to mainMenu, destroying the permission menu, then runs the
            // startup checks and hides the logo.
            Act mainAct = new Act() {
                @Override
                public void run() {
                    super.run();

                    startMenu(permissionMenu, mainMenu, null);
                    initCheck();
                    mainController.hideLogo();
                }
            };

            // The interstitial is shown only while today's app-start interstitials are below
            // appInitAdCnt. Otherwise mainAct runs at once.
            final int curCnt = serverController.getAdCnt(AdmobManager.ADMOB_INTER_INIT);
            if (curCnt < Define.appInitAdCnt) {
                // mainAct travels in the runnable's tag map and is handed to showInterstitial
                // instead of running here. The runnable is posted to mainController.handler.
                MyRunnable showAdRun = new MyRunnable() {
                    @Override
                    public void run() {
                        Act mainAct = (Act) getTag("mainAct");
                        mainController.admobManager.showInterstitial(mainAct, AdmobManager.ADMOB_INTER_INIT);
                    }
                };

                showAdRun.putTag("mainAct", mainAct);
                mainController.handler.post(showAdRun);
            } else {
                mainAct.run();
            }

        } catch (NetworkError networkError) {
            // Any NetworkError raised inside the try ends the app before the main menu starts.
            mainController.finish("네트워크 오류");
            return;
        }
    }

    public void checkPreAppInstalled() {
        if( findApp() == true ) {
            showRemovePreApp();
        }
    }

    public void removePreApp() {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // The request code must match the check in onRemoveApp, or the result is ignored.
        intent.setData(Uri.parse("package:" + Define.preAppPackage));
        // With EXTRA_RETURN_RESULT set, the system uninstaller reports RESULT_OK, RESULT_CANCELED
        // or RESULT_FIRST_USER back through the activity result.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // request code checked again in onRemoveApp
        activity.startActivityForResult(intent,  MainGLSurfaceView.RC_REMOVE_PRE_APP);
    }

    /**
     * The popup cannot be cancelled, and its OK starts the uninstall of Define.preAppPackage.
     */
    public void showRemovePreApp() {
        PopAct okAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                removePreApp();
            }
        };
        menuController.showPop(R.string.str_remove_pre_title,
                R.string.str_remove_pre_body,
                okAct,
                null,
                false
        );
    }

    /**
     * Scans every installed package, skipping those with FLAG_SYSTEM, and returns true when one is
     * named exactly Define.preAppPackage. The loop runs to the end even after a match.
     */
    private boolean findApp() {
        boolean isExistApp = false;

        List<PackageInfo> packages;
        PackageManager pm = activity.getPackageManager();
        packages = pm.getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if( isSystemPackage(packageInfo) == false ) {
                if( packageInfo.packageName.equals(Define.preAppPackage) ) {
                    isExistApp = true;
                }
            }
        }

        return isExistApp;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
                : false;
    }

    /**
     * RESULT_OK only logs. A cancel or a failure queues the removal popup again through addEvent,
     * so the user is asked until the uninstall succeeds. Other request or result codes are
     * ignored.
     */
    public void onRemoveApp(int requestCode, int resultCode, Intent data) {
        if (requestCode == MainGLSurfaceView.RC_REMOVE_PRE_APP) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("TAG", "onActivityResult: user accepted the (un)install");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("TAG", "onActivityResult: user canceled the (un)install");
                addEvent( new Act() {
                    @Override
                    public void run() {
                        super.run();
                        menuController.showRemovePreApp();
                    }
                });
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Log.d("TAG", "onActivityResult: failed to (un)install");
                addEvent( new Act() {
                    @Override
                    public void run() {
                        super.run();
                        menuController.showRemovePreApp();
                    }
                });
            }
        }
    }

    public void checkBlock() {
        if( Define.isBlock(serverController.userInfo) ) {
            // With bCancelable false, the block popup's only exit is its OK action, which finishes
            // the app.
            PopAct okAct = new PopAct(mainController) {
                @Override
                public void run() {
                    super.run();
                    mainController.finish("사용자 블럭 종료");
                }
            };

            showPop(R.string.str_block_title,
                    R.string.str_block_body,
                    okAct,
                    null,
                    false
            );
        }
    }

    /**
     * The file holds comma-separated notice ids, compared exactly with no trimming. For example,
     * the value "3,7" with notices 1, 3, 5 and 7 leaves 1 and 5. Relinking then gives 1.nextNotice
     * = 5 and 5.nextNotice = null.
     */
    public void removeNoMoreNotice() {
        String filePath = FileHandler.pathNoMore;
        String value = fileHandler.loadValue(filePath);

        // A null or empty stored value leaves the list and its links untouched.
        if( (value != null)
                && (value.isEmpty() == false ) ) {
            // Matches are gathered first and removed afterwards, so the list is not changed while
            // it is being iterated.
            String noticeGroup[] = value.split(",");
            ArrayList<Notice> removeList = new ArrayList<Notice>();

            for (int i = 0; i < Define.noticeList.size(); i++) {
                Notice notice = Define.noticeList.get(i);
                for (int j = 0; j < noticeGroup.length; j++) {
                    if( noticeGroup[j].equals(notice.id) ) {
                        removeList.add(notice);
                        break;
                    }
                }
            }

            Define.noticeList.removeAll(removeList);
            // The OK chain skips the hidden notices too.
            for (int i = 0; i < Define.noticeList.size(); i++) {
                Define.noticeList.get(i).nextNotice = i + 1 < Define.noticeList.size() ? Define.noticeList.get(i + 1) : null;
            }
        }
    }

    /**
     * Only the first remaining notice opens here. The rest follow one by one through each popup's
     * OK action.
     */
    public void checkNotice() {
        removeNoMoreNotice();

        // 공지할 사항이 없을 때
        if( Define.noticeList.isEmpty() ) {
            return;
        }

        // 첫공지부터 매번 마다 새로 그려야 하기때문에 가장 첫 공지로 한다.
        Notice showNotice = Define.noticeList.get(0);

        showNotice(showNotice);
    }

    public void showNotice(Notice notice) {
        // The next notice is captured in the tag when this popup is built. Pressing OK opens it,
        // and the chain stops when nextNotice is null.
        PopAct nextAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();

                Notice nextNotice = (Notice) getTag("next");
                if( nextNotice != null ) {
                    showNotice(nextNotice);
                }
            }
        };
        nextAct.putTag("next", notice.nextNotice);

        NoticeView popView = new NoticeView(notice
                , UtilFunc.getAlignVirtualCenterX(600)
                , UtilFunc.getAlignVirtualCenterY(400)
                , 600, 400
                , mainController);
        popView.setTitle(notice.title, 34);
        popView.body.setAlign(Paint.Align.LEFT);
        popView.setBody(notice.body, 34-4);
        popView.setOk(nextAct);

        popView.setCancel(null);
        // Cancelable with no cancel action, so dismissing the popup does not go on to the
        // following notice.
        popView.setCancelable(true);
        popMenu.addPopView(popView);
        startPop(curMenu, popMenu, menuParam);
    }

    /**
     * Only the exact reply "needUpdate" fails the check. A null reply counts as valid, so an
     * unanswered request lets the app continue.
     */
    public boolean checkVersion() {
        boolean isVersionOk = true;

        String responseStr = serverController.requestVersionValidation();

        if( responseStr != null ) {
            isVersionOk = responseStr.equals("needUpdate") ? false : true;
        }

        if( isVersionOk == false ) {
            showVersionInvalid();
        }

        return isVersionOk;
    }

    /**
     * Opens Define.appLinkUri with ACTION_VIEW and then finishes the app.
     */
    public void startUpdate() {
        String uri = Define.appLinkUri;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        activity.startActivity(intent);
        mainController.finish("업데이트 필요 종료");
    }

    public void showVersionInvalid() {

        String title = resources.getString(R.string.version_title);
        String note;

        if( Define.isKR() ) {
            note = Define.updateNoteKR;
        } else {
            note = Define.updateNoteEN;
        }

        PopAct okAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                startUpdate();
            }
        };

        showPop(title, note, okAct, null, false, null);
    }

    public void checkPromotionCoupon() {
        // Clearing the static flag first means the promotion coupon is requested at most once per
        // new user in a process, even if initCheck runs again.
        if( ServerController.bNewUser == true ) {
            ServerController.bNewUser = false;
            if( Define.bPromotionCoupon == true ) {
                Coupon coupon = new Coupon(Define.promotionRuby, mainController);
                coupon.type = "PRO";
                coupon.bPromotion = true;
                serverController.getCoupon(coupon);
            }
        }
    }

    public void setCurMenu(Menu menu) {
        this.curMenu = menu;
    }

    /**
     * The font is loaded from assets only on the first call, and later calls keep it.
     */
    public void setFont() {
        if( font == null ) {
            font = Typeface.createFromAsset(activity.getAssets(), "font/NanumGothic-Bold.ttf");
        }
    }

    /**
     * Builds a 720x98 action bar at the top-left and registers its buttons, its ranking-event text
     * and every dropdown item as touch targets. That lets super.onTouch in onTouch reach them
     * before the current menu does.
     */
    public void createAction() {
        actionBar = new ActionBar("main_top.png",0, 0, 720, 98, mainController);
        addTouch(actionBar.btnPrev);
        addTouch(actionBar.btnExit);
        addTouch(actionBar.btnMenu);
        addTouch(actionBar.tvRankingEvent);

        for( int i = 0; i < actionBar.menuView.menuList.size(); i++ ) {
            addTouch( actionBar.menuView.menuList.get(i) );
        }
    }

    /**
     * animationController keeps updating while a popup is open, even though the menu itself is
     * paused.
     */
    @Override
    public void update() {
        if( (curMenu != null)
                && (curMenu != this)
                && (curPop == null) ) {
            curMenu.update();
        }

        animationController.update();
    }

    /**
     * The popup is drawn last, so the backdrop and popup cover both the menu and the action bar.
     */
    @Override
    public void draw(float f[]) {
        drawMenu(f);
        drawAction(f);
        drawPop(f);
    }

    public void drawMenu(float f[]) {
        if( (curMenu != null)
                && (curMenu != this) )
            curMenu.draw(f);
    }

    @Override
    public void check() {
        if( (curMenu != null)
                && (curMenu != this) ) {
            curMenu.check();
        }
    }

    /**
     * Defaults to an OK action that only runs PopAct's base behaviour. Every overload ends in the
     * seven-argument version, and the defaults are cancelable true, no extra view and body size
     * 30.
     */
    public PopView showPop(String title, String body) {
        PopAct okAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };

        return showPop(title, body, okAct, null, true, null);
    }

    public PopView showPop(int strTitle, int strBody) {
        String title = resources.getString(strTitle);
        String body = resources.getString(strBody);
        return showPop(title, body);
    }

    public PopView showPop(int strTitle, int strBody, PopAct ok, PopAct cancel, boolean bCancelable) {
        String title = resources.getString(strTitle);
        String body = resources.getString(strBody);

        return showPop(title, body, ok, cancel, bCancelable, null);
    }

    public PopView showPop(int strTitle, int strBody, PopAct ok, PopAct cancel) {
        String title = resources.getString(strTitle);
        String body = resources.getString(strBody);

        return showPop(title, body, ok, cancel, true, null);
    }

    public PopView showPop(String strTitle, String strBody, PopAct ok, PopAct cancel) {
        return showPop(strTitle, strBody, ok, cancel, true, null);
    }

    public PopView showPop(String strTitle, String strBody, PopAct ok, PopAct cancel, boolean bCancelable, View view) {

        return showPop(strTitle, strBody, ok, cancel, bCancelable, view, 30);
    }

    /**
     * Builds a 600x400 popup centred in virtual coordinates and adds it to the shared popMenu.
     * Repeated calls queue several views, which hidePop then walks through.
     */
    public PopView showPop(String strTitle, String strBody
            , PopAct ok, PopAct cancel, boolean bCancelable, View view, int bodyTextSize) {
        PopView popView = new PopView(UtilFunc.getAlignVirtualCenterX(600)
                , UtilFunc.getAlignVirtualCenterY(400)
                , 600, 400
                , mainController);

        popView.setTitle(strTitle, 34);
        popView.setBody(strBody, bodyTextSize);

        popView.setOk(ok);
        popView.setCancel(cancel);
        popView.setCancelable(bCancelable);
        if( view != null ) {
            popView.setView(view);
        }

        popMenu.addPopView(popView);
        startPop(curMenu, popMenu, menuParam);

        return popView;
    }

    /**
     * nextPop returning true means another queued view is now shown, so the popup stays. Otherwise
     * curMenu is told, popMenu is destroyed and curPop is cleared, which resumes menu updates and
     * touches.
     */
    public void hidePop() {
        if( curPop == null )
            return;

        if( curPop.nextPop() == false ) {
            curMenu.onHidePop();
            curPop.destroy();
            setCurPop(null);
        }
    }

    public void createPop() {
        backPop = new RectView(0, 0
                , (int) Define.virtualWidth
                , (int) Define.virtualHeight
                , mainController);
        backPop.setColor(Color.BLACK, 128);
    }

    // 내부적으로 pop이 여러 팝으로 구성될 수 있기 때문에 나눈다.
    public void drawPop(float f[]) {
        if( curPop != null ) {
            backPop.draw(f);
            curPop.draw(f);
        }
    }

    public void drawAction(float f[]) {
        if( actionBar != null ) {
            actionBar.draw(f);
        }
    }

    /**
     * Returns true, meaning exit, when no real menu is current. Otherwise the current menu's
     * answer is passed through.
     */
    @Override
    public boolean onBack() {
        boolean isExitApp = true;

        if( (curMenu != null)
                && (curMenu != this) ) {
            isExitApp = curMenu.onBack();
        }

        return isExitApp;
    }

    /**
     * While a popup is open, it alone gets the touch. Otherwise the action bar targets registered
     * through addTouch come first. When none of them takes the touch, it goes to curMenu and any
     * open dropdown is closed.
     */
    @Override
    public View onTouch(TouchEvent event) {
        View touchView = null;

        // pop이 있으면 pop에서만 동작
        if( curPop != null ) {
           return curPop.onTouch(event);
        }

        if( curMenu == this )
            return touchView;

        touchView = super.onTouch(event);

        if( touchView == null ) {
            touchView = curMenu.onTouch(event);
            if( (actionBar != null)
                    && (actionBar.menuView.visible == true) ) {
                actionBar.hideMenu();
            }
        }

        return touchView;
    }

    /**
     * Does not destroy the previous menu. While holding CS_INPUT, it clears animations, makes menu
     * current and initializes it.
     */
    public void startMenu(Menu menu, MenuParam param) {
        //로딩바 보여주기
        mainController.showProgressDialog();

        //로딩 시 시간이 걸릴 수 있으므로 input lock을 건다.
        synchronized (MainGLSurfaceView.CS_INPUT) {
            //애니메이션 바로 끊기
            animationController.clearAll();
            //새로 할당하는 menu 및 현재 menu 인자에 설정
            this.setCurMenu(menu);

            //menu를 새로 시작한다.
            menu.init(param);
        }

        serverController.updateUserData("최초 진입" + menu.dirName);

        //로딩바 숨기기
        mainController.hideProgressDialog();
    }


    /**
     * Does nothing when both menus are the same. Holding CS_INPUT across the destroy and init
     * means code that also locks CS_INPUT never sees the old menu torn down while the new one is
     * still uninitialized.
     */
    public void startMenu(Menu curMenu, Menu nextMenu, MenuParam menuParam) {
        if( curMenu == nextMenu ) {
            return;
        }
        //로딩바 보여주기
        mainController.showProgressDialog();

        //로딩 시 시간이 걸릴 수 있으므로 input lock을 건다.
        synchronized (MainGLSurfaceView.CS_INPUT) {
            //애니메이션 바로 끊기
            animationController.clearAll();
            curMenu.destroy();

            //새로 할당하는 menu 및 현재 menu 인자에 설정
            this.setCurMenu(nextMenu);

            //menu를 새로 시작한다.
            nextMenu.init(menuParam);
        }

        // For example, leaving this controller for mainMenu logs "menu common>" followed by
        // mainMenu's dirName.
        serverController.updateUserData("menu " + curMenu.dirName + ">" + nextMenu.dirName);

        //로딩바 숨기기
        mainController.hideProgressDialog();
    }

    /**
     * Unlike startMenu, it takes no input lock and destroys nothing. It reads popMenu.curView
     * after init, so popMenu.init must leave a current view set.
     */
    public void startPop(Menu curMenu, PopMenu popMenu, MenuParam menuParam) {
        //로딩바 보여주기
        mainController.showProgressDialog();

        //새로 할당하는 menu 및 현재 menu 인자에 설정
        curMenu.onShowPop();
        this.setCurMenu(curMenu);
        this.setCurPop(popMenu);

        //menu를 새로 시작한다.
        popMenu.init(menuParam);

        serverController.updateUserData("pop " + popMenu.curView.title.text);
        //로딩바 숨기기
        mainController.hideProgressDialog();
    }

    public void setCurPop(PopMenu menu) {
        this.curPop = menu;
    }

    @Override
    public void destroy() {
        super.destroy();
        // All of these menus are created together in createMenu, so checking sendMenu stands for
        // the whole group.
        if( sendMenu != null ) {
            sendMenu.destroy();
            paymentMenu.destroy();
            mainMenu.destroy();
            eggMenu.destroy();
            passMenu.destroy();
            rankingMenu.destroy();
            rouletteMenu.destroy();
        }
    }
}
