/*
 * Drives the screen that sends ruby coupons to a user ID in a chosen partner app. init reads
 * either one coupon or a coupon list from the menu parameters, then builds the title, a grid of
 * header rows, an Android EditText overlay for the ID and a send button. The send button checks
 * the send limit, the chosen app and the ID, then asks the server for matching platform accounts
 * and offers them one at a time in a confirmation popup. Confirming runs sendRuby or sendAll,
 * sometimes after a rewarded ad, and both end by clearing state and returning to the main menu.
 * The EditText sits outside the drawn views, so popups and the app list hide it and closing them
 * shows it again.
 */
package eldorado.mobile.wallet.menu.send;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.ad.Admob.AdmobManager;
import eldorado.mobile.wallet.animation.Animation;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.data.PlatformInfo;
import eldorado.mobile.wallet.exception.NetworkError;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.menu.MenuItem;
import eldorado.mobile.wallet.menu.view.menu.MenuView;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;

public class SendMenu extends Menu {
    /**
     * Static, so it is shared by every instance. setSendAll sets it, init resets it, and the
     * confirm popup reads it to choose sendAll over sendRuby.
     */
    public static Boolean bSendAll = false;
    public RectView rectVer01;

    public RectView rectHor01;
    public RectView rectHor02;
    public RectView rectHor03;

    public TextView tvID;

    public MenuView appMenu;

    public View idHelpView;

    public View idHelpGostop;
    public TextView tvRef01;
    public TextView tvRef02;
    public TextView tvRef03;
    public RoundButton tvSend;
    public FileHandler fileHandler;
    /**
     * Accounts returned by requestUserInfo for the typed ID and app; showSendPop removes one from
     * the front each time it shows a popup.
     */
    public ArrayList<PlatformInfo> infoList;
    public EditText editID;

    public String tvAppID;
    public ServerController serverController;
    public ArrayList<Coupon> couponList;
    public Coupon coupon;
    /**
     * Total rubies to send: one coupon's rubyCnt, or the sum over couponList. createTitle puts it
     * into the title text.
     */
    public int sendRubyCnt = 0;

    /**
     * Comma-joined coupon numbers passed to isUsedCoupon and sendRubyAll; coupons "A", "B", "C"
     * give "A,B,C".
     */
    public String couponNums = "";

    /**
     * Stays null until loadAppName calls setApp; the send button and the ID help both check for
     * null and open the app list instead.
     */
    public String appName = null;

//    ========================= HEADER ==================================
    public TextView tvTitle;
    public TextView tvHeaderNumber;
    public TextView tvNumber;

    public TextView tvHeaderApp;
    public TextView tvApp;

    public IdHelpView tvHeaderID;

    public SendMenu(MainController mainController) {
        super(mainController);
        dirName = "send";
    }

    @Override
    public void init(MenuParam menuParam) {
        // The per-send fields are reset before the parameters are read, because setSendAll appends
        // to couponNums and adds to sendRubyCnt and would otherwise build on a previous send's
        // values.
        super.init(menuParam);

        setBaseColor(255, 255, 255);
        setActionBar();

        infoList = new ArrayList<>();
        bSendAll = false;
        sendRubyCnt = 0;
        couponNums = "";

        // 1. 출금할 coupon or couponList
        // 2. 출금할 coupon 비어있는지 확인
        fileHandler = mainController.fileHandler;
        serverController = mainController.serverController;

        appName = null;
        coupon = (Coupon) menuParam.get("coupon");
        couponList = (ArrayList<Coupon>)menuParam.get("coupons");
        // When neither a coupon nor a list was passed, the activity is finished and no view is
        // built.
        if(checkSendError() == true) {
            return;
        }
        // A single coupon takes precedence; the list is only used when no single coupon was
        // passed.
        if(coupon == null) {
            setSendAll();
        }
        else
            setSend();

        // Order matters: createGrid draws tvTitle, so createTitle comes first; createEdit and
        // createBtn place themselves from rectVer01, rectHor02 and tvRef03, so they follow
        // createGrid; loadAppName needs tvApp and tvHeaderID, so it runs last.
        createTitle();
        createGrid();

        createEdit();
        createBtn();
        addDraw(appMenu);

        loadAppName();
    }

    public void setActionBar() {
        setTitle(R.string.str_action_title_02);
        actionBar.btnExit.setVisible(false);
        actionBar.btnMenu.setVisible(false);
        actionBar.btnPrev.setVisible(true);
        actionBar.hideRankingEvent();
        actionBar.hideNoti();
    }

    public boolean checkSendError() {
        boolean bError = false;
        if(coupon == null && couponList == null) {
            mainController.finish("쿠폰 전송 오류 종료");
            bError = true;
        }
        return bError;
    }

    public void setSendAll() {
        bSendAll = true;
        sendRubyCnt = 0;
        // Example: coupons with rubyCnt 10 and 20 and numbers "n1" and "n2" give sendRubyCnt 30
        // and couponNums "n1,n2". No comma is added after the last entry, and an empty list leaves
        // 0 and "".
        for(int i = 0; i< couponList.size(); i++) {
            Coupon coupon = couponList.get(i);
            sendRubyCnt += coupon.rubyCnt;
            couponNums += coupon.number;
            if(i != couponList.size()-1) {
                couponNums += ",";
            }
        }
    }

    public void setSend() {
        sendRubyCnt = coupon.rubyCnt;
    }


    public void createEdit() {
        // The EditText comes from the activity layout, so changes to it are posted through the
        // activity handler rather than made directly from menu code.
        editID = activity.findViewById(R.id.edit_id);

        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)editID.getLayoutParams();
                editID.setLayoutParams(lp);

                // Sized to 467 by 88 virtual units scaled to the screen, then placed right of the
                // vertical divider and under the second rule, which puts it in the ID row. The ID
                // saved after the last successful lookup is filled in.
                lp.width = (int)(Define.scaleX * 467);
                lp.height = (int)(Define.scaleY * 88);

                editID.setX(rectVer01.right);
                editID.setY(rectHor02.bottom);
                editID.setVisibility(android.view.View.VISIBLE);

                String id = fileHandler.loadValue(FileHandler.pathTV_ID);
                editID.setText(id);
            }
        });
    }

    public void createBtn() {
        // A 600-wide button centred horizontally, placed directly under the last note line.
        tvSend = new RoundButton(UtilFunc.getAlignVirtualCenterX(600), tvRef03.virtualBottom, 600, 130, mainController);
        addTouch(tvSend);
        addDraw(tvSend);
        tvSend.setAct(new Act(){
            @Override
            public void run() {
                super.run();

                try {
                    // The checks run in order: send limit, then chosen app, then a non-empty ID,
                    // then the block list. Each failure shows a message and stops before the
                    // account lookup. A network error while reading the count also stops here.
                    int sendCnt = serverController.getAdCnt(AdmobManager.ADMOB_REWARD_SEND);
                    if(sendCnt >= Define.sendMax) {
                        String str = resources.getString(R.string.send_cnt_limit).replace("$n", "" + Define.sendMax);
                        mainController.showToast(str);
                        return;
                    }
                } catch (NetworkError networkError) {
                    mainController.showToast(R.string.str_network_error_body);
                    return;
                }

                if(appName == null) {
                    showAppList();
                    mainController.showToast(R.string.str_select_app_name);
                    return;
                }
                tvAppID = editID.getText().toString();
                // Spaces are stripped, so "ab 12" becomes "ab12" before the empty and block
                // checks.
                tvAppID = tvAppID.replace(" ", "");

                // error
                if(tvAppID.isEmpty()) {
                    mainController.showToast(R.string.send_empty_id);
                    return;
                }

                // 블럭된 아이디
                if(Define.blockEldoradoList.contains(tvAppID)) {
                    showSendBlock();
                    return;
                }

                // 네트워크
                mainController.showProgressDialog();
                // The ID and app are saved only when at least one account was found, so the next
                // init prefills a name and ID that worked.
                infoList = serverController.requestUserInfo(tvAppID, appName);
                if(infoList.isEmpty()) {
                    showNoID();
                }else {
                    showSendPop(infoList);
                    fileHandler.saveValue(FileHandler.pathTV_ID, tvAppID);
                    fileHandler.saveValue(FileHandler.pathAppName, appName);
                }

                mainController.hideProgressDialog();
            }
        });
    }

    public void showSendBlock() {
        PopAct popExit = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();

                // Confirming the block popup finishes the activity, with the blocked ID in the
                // reason text.
                mainController.finish("쿠폰 보내기 차단:"+tvAppID);
            }
        };
        menuController.showPop(R.string.str_block_title, R.string.str_block_body, popExit, null, false);
    }

    public void showNoID() {

        PopAct pop = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };
        PopAct popSub = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };

        menuController.showPop(R.string.str_no_user_title, R.string.str_no_user_body, pop, popSub);
    }

    @Override
    public void onShowPop() {
        super.onShowPop();
        // The EditText is hidden while a popup is up and shown again when it closes, so it does
        // not sit over the popup.
        hideEdit();
    }

    @Override
    public void onHidePop() {
        super.onHidePop();
        showEdit();
    }

    public void showEdit() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                editID.setVisibility(android.view.View.VISIBLE);
            }
        });
    }

    public void onSendSuccess(boolean isAll) {
        mainController.showToast(R.string.str_send_complete);

        // A send-all logs the coupon count; a single send marks the coupon used and logs its
        // number.
        if(isAll) {
            int cntAll = couponList.size();
            serverController.updateUserData("쿠폰 모두 전송 " + cntAll+"개");
        }
        else {
            coupon.setUsed();
            serverController.updateUserData("쿠폰 전송" + coupon.number);
        }
    }

    public void onSendFail() {

        mainController.showToast(R.string.str_send_error);
        mainController.hideProgressDialog();
    }

    /**
     * Asks the server which coupons in couponNums are already used. If any are, they are removed
     * from the local user data and logged, and sendResult stays null, so the call ends in
     * onSendFail. Otherwise the summed rubies are sent. A NetworkError also leaves sendResult
     * null. Every path hides the progress dialog and calls startMain, and only an "ok" reply
     * returns true.
     */
    public boolean sendAll(PlatformInfo info) {
        mainController.showProgressDialog();
        boolean bRet = false;

        if(couponList != null) {
                String sendResult = null;
                try {
                    // 이미 사용한 쿠폰인지 확인
                    String [] usedCoupons = mainController.serverController.isUsedCoupon(couponNums);
                    // 이미 송금한 쿠폰이다
                    if(usedCoupons != null) {
                        // 보내려고 했던 쿠폰에서 이미 보낸 쿠폰 삭제
                        mainController.serverController.userInfo.removeCoupon(usedCoupons);
                        mainController.serverController.updateUserData("사용한 쿠폰 삭제" + usedCoupons.length + "개");
                    }
                    else {

                        sendResult = mainController.serverController.sendRubyAll(info, tvAppID, sendRubyCnt, couponNums);

                        // 보낸 뒤에 사용한 쿠폰으로 마크 (a failed send keeps the coupons)
                        if("ok".equals(sendResult)) mainController.serverController.usedCoupon(couponList, tvAppID, info, appName);
                    }
                }catch (NetworkError networkError){
                }

            if(sendResult != null && sendResult.equals("ok")) {
                // 보내기 성공 처리
                onSendSuccess(true);
                bRet = true;
            }
            else {
                onSendFail();
            }
        }
        // 에러
        else {
            onSendFail();
        }
        mainController.hideProgressDialog();

        startMain();
        return bRet;
    }

    // 메인으로 돌아가기
    public void startMain() {
        // The fields are cleared after switching, so a later callback from this instance sees no
        // coupons, ID or app.
        menuController.startMenu(this, menuController.mainMenu, null);

        infoList = null;
        tvAppID = null;
        couponList = null;
        sendRubyCnt = 0;
        couponNums = "";
        coupon = null;
        appName = null;
    }

    /**
     * Same flow as sendAll for one coupon: a coupon the server reports as used is removed locally
     * and the send fails. A null result, from a network error or from the used-coupon path, fails,
     * as does any reply other than "ok".
     */
    public boolean sendRuby(PlatformInfo info) {
        mainController.showProgressDialog();
        boolean bRet = false;
        if(coupon != null) {
            String result = null;
            try {
                // 이미 사용한 쿠폰인지 확인
                String [] usedCoupons = mainController.serverController.isUsedCoupon(coupon.number);
                // 이미 송금한 쿠폰이다
                if(usedCoupons != null) {
                    // 보내려고 했던 쿠폰에서 이미 보낸 쿠폰 삭제
                    mainController.serverController.userInfo.removeCoupon(usedCoupons);
                    // Only the first reported number is logged; a single-coupon check is expected
                    // to report at most this coupon.
                    mainController.serverController.updateUserData("사용한 쿠폰 삭제" + usedCoupons[0]);
                }
                else{
                    result = mainController.serverController.sendRuby(info, tvAppID, coupon);

                    //        보낸 뒤에 사용한 쿠폰으로 마크~~ (a failed send keeps the coupon)
                    if("ok".equals(result)) serverController.usedCoupon(coupon, tvAppID, info, appName);
                }

            } catch (NetworkError networkError) {

            }
            if(result == null) {
                onSendFail();
            }
            else if(result.equals("ok") == false) {
                // ok인데... 실패 리턴왔을 경우
                onSendFail();
            }
            else {
                // 보내기 성공 처리
                onSendSuccess(false);
                bRet = true;
            }
        }
        // 에러
        else {
            onSendFail();
        }
        mainController.hideProgressDialog();
        startMain();

        return bRet;
    }

    public void showSendPop(ArrayList<PlatformInfo> infoList) {
        // Removes the first account and offers it. The cancel action carries the shortened list
        // and calls this method again, so cancelling walks through the accounts: three accounts
        // give up to three popups. Cancel on the last one just closes.
        PlatformInfo info = infoList.remove(0);
        String platform =Define.isKR()?info.title:info.titleEN;
        PopAct pop = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                // The account travels in the popup's tag rather than being read from infoList,
                // which has already been shortened.
                PlatformInfo info1 = (PlatformInfo)getTag("pInfo");
                //  보내기 실행
                if(bSendAll == true) {
                    Act act = new Act() {
                        @Override
                        public void run() {
                            super.run();
                            PlatformInfo info = (PlatformInfo)getTag("pInfo");
                            SendMenu.this.sendAll(info);
                        }
                    };
                    act.putTag("pInfo", info1);
                    mainController.admobManager.showReward(AdmobManager.ADMOB_REWARD_SEND, act);
                }
                else {
                    if(coupon.isPaymentCoupon()) {
                        sendRuby(info1);
                    }
                    else {
                        Act act = new Act() {
                            @Override
                            public void run() {
                                super.run();
                                PlatformInfo info = (PlatformInfo)getTag("pInfo");
                                sendRuby(info);
                            }
                        };
                        act.putTag("pInfo", info1);
                        mainController.admobManager.showReward(AdmobManager.ADMOB_REWARD_SEND, act);
                    }
                }
            }
        };
        pop.putTag("pInfo", info);


        PopAct popCancel = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                ArrayList<PlatformInfo> infoList1 = (ArrayList<PlatformInfo>)getTag("infoList");
                if(!infoList1.isEmpty())
                    showSendPop(infoList1);
            }
        };
        popCancel.putTag("infoList", infoList);

        int des;
        String body;
        // Both branches build the same body; only non-payment sends, including every send-all
        // because coupon is null then, add the ad notice.
        if(coupon != null && coupon.isPaymentCoupon()) {
            des = R.string.str_send_body_01;
            body = resources.getString(des).replace("$f", platform);
            body = body.replace("$name", info.userName);
        } else{
            des = R.string.str_send_body_01;
            body = (resources.getString(des)).replace("$f", platform);
            body = body.replace("$name", info.userName);

            body += "\n\n";

            // 광고 알림
            body += resources.getString(R.string.str_send_ad);
        }

        // Only when Define.isVN, an extra marked line with Define.textBP is appended.
        if(Define.isVN())
            body += "\n\n※"+Define.textBP;

        String strTitle = appName +" " + resources.getString(R.string.str_send_pop_title);
        menuController.showPop(strTitle, body, pop, popCancel);
    }

    public void createGrid() {
        // Layout in 720-wide virtual units: rows start at y 275, with rules at 365, 460 and 549. A
        // vertical divider at x 251 separates the 251-wide header column from the 467-wide value
        // column that starts at 253.
        rectVer01 = new RectView(251, 275,
                2, 278, mainController);

        rectVer01.setColor("#dadada");

        rectHor01 = new RectView(0, 365,
                720, 2, mainController);
        rectHor01.setColor("#dadada");

        rectHor02 = new RectView(0, 460,
                720, 2, mainController);
        rectHor02.setColor("#dadada");

        rectHor03 = new RectView(0, 549,
                720, 2, mainController);
        rectHor03.setColor("#dadada");

        tvHeaderNumber = new TextView(0, 275, 251, 90, mainController);
        tvHeaderNumber.setText(R.string.str_send_coupon_num, 30);
        tvHeaderNumber.setTextColor(Color.BLACK);

        tvNumber = new TextView(253, 275, 467, 90, mainController);
        // A single coupon shows its number formatted by appendDash; a send-all shows "--".
        if(coupon != null) {
            tvNumber.setText(UtilFunc.appendDash(coupon.number), 30);
        }
        else {
            tvNumber.setText("--", 30);
        }

        tvNumber.setTextColor(Color.BLACK);
        // 앱 선택 헤더
        tvHeaderApp = new TextView(0, rectHor01.virtualBottom, 251, 90, mainController);
        tvHeaderApp.setText(R.string.str_send_app, 30);
        tvHeaderApp.setTextColor(Color.BLACK);

        View viewDown = new View("down_arrow.png", 0, 10, 70, 70, mainController);

        tvApp = new TextView(253, rectHor01.virtualBottom, 467,90, mainController);
        tvApp.setTextColor(Color.BLACK);
        tvApp.setText("--", 30);
        tvApp.addView(viewDown);
        // Tapping the app cell opens the dropdown of apps.
        tvApp.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                showAppList();
            }
        });
        addTouch(tvApp);
        createAppMenu(30);

        // 유저 아이디
        tvHeaderID = new IdHelpView(0, rectHor02.virtualBottom, 251, 90, mainController);
        tvHeaderID.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                showIDHelp();
            }
        });
        addTouch(tvHeaderID);
        tvID = new TextView(253, rectHor02.virtualBottom, 467,90, mainController);

        // Example images for the ID help popup; showIDHelp picks one by app.
        idHelpView = new View("help_id.png", 113, 130,
                375, 109, mainController);

        idHelpGostop = new View("ex_gostop_id.png", 113, 130,
                375, 109, mainController);

        // 설명
        tvRef01 = new TextView(0, rectHor03.virtualBottom, 720 , 40, mainController);
        tvRef01.setText(R.string.send_des_01, 23);
        tvRef01.setTextColor(Color.BLACK);

        tvRef02 = new TextView(0, tvRef01.virtualBottom, 720 , 40, mainController);
        tvRef02.setText(R.string.send_des_02, 23);
        tvRef02.setTextColor(Color.BLACK);
        // The second note line is shown only when Define.isKR.
        tvRef02.setVisible(Define.isKR());

        tvRef03 = new TextView(0, tvRef02.virtualBottom, 720, 40, mainController);
        // "$n" becomes the send limit, the same Define.sendMax the send button checks.
        String text = resources.getString(R.string.send_des_03).replace("$n", "" + Define.sendMax);
        tvRef03.setText(text, 23);

        tvRef03.setTextColor(Color.BLACK);

        addDraw(tvTitle);
        addDraw(tvHeaderNumber);
        addDraw(tvNumber);

        addDraw(tvHeaderApp);
        addDraw(tvApp);

        addDraw(tvHeaderID);
        addDraw(tvID);
        addDraw(rectVer01);

        addDraw(rectHor01);
        addDraw(rectHor02);
        addDraw(rectHor03);

        addDraw(tvRef01);
        addDraw(tvRef02);
        addDraw(tvRef03);
    }

    public void loadAppName() {
        // The local shadows the field; setApp sets the field. A missing or empty saved name falls
        // back to the default app string.
        String appName = fileHandler.loadValue(FileHandler.pathAppName);
        if(appName == null || appName.isEmpty()) {
            // 기본이 엘도라도 선택~~
            appName = resources.getString(R.string.str_send_eldorado);
        }
        setApp(appName);
    }

    public void setApp(String name) {
        appName = name;
        tvApp.setText(name, tvApp.fontSize);
        // The ID header reads "<name> ID". The action bar title changes only when name matches one
        // of the three app strings; any other name keeps the current title.
        tvHeaderID.tvTitle.setText(name + " ID", tvApp.fontSize);

//        액션바 타이틀도 변경하긔
        if(name.equals(resources.getString(R.string.str_send_eldorado))) {
            setTitle(R.string.str_action_title_02);
        }
        else if(name.equals(resources.getString(R.string.str_send_gostop))){
            setTitle(R.string.str_action_title_02_1);
        }
        else if(name.equals(resources.getString(R.string.send_spg))){
            setTitle(R.string.str_action_title_02_2);
        }
    }

    public void createAppMenu(int nameHeight) {
        // A dropdown inset 20 units from the app cell, holding three items, each one row as tall
        // as tvApp.
        appMenu = new MenuView(tvApp.virtualX + 20, tvApp.virtualY + 20, tvApp.virtualWidth - 40, tvApp.virtualHeight, mainController);
        appMenu.setVisible(false);
        appMenu.setColor(Color.WHITE);
        appMenu.setColor("#ededed");
        MenuItem item;

        item = new MenuItem(0, 0, appMenu.virtualWidth, tvApp.virtualHeight, mainController);
        item.setTextColor(Color.BLACK);
        item.setAlign(Paint.Align.CENTER);
        item.setText(R.string.str_send_eldorado, nameHeight);
        item.setVisible(false);
        // Each item hides the dropdown, shows the EditText again and selects its app through
        // setApp.
        item.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                appMenu.setVisible(false);
                showEdit();
                setApp(resources.getString(R.string.str_send_eldorado));
            }
        });
        addTouch(item);
        appMenu.addMenu(item, tvApp.virtualHeight);

        item = new MenuItem(0, 0, appMenu.virtualWidth, tvApp.virtualHeight, mainController);
        item.setTextColor(Color.BLACK);
        item.setAlign(Paint.Align.CENTER);
        item.setText(R.string.str_send_gostop, nameHeight);
        item.setVisible(false);
        item.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                appMenu.setVisible(false);
                showEdit();
                setApp(resources.getString(R.string.str_send_gostop));
            }
        });
        addTouch(item);
        appMenu.addMenu(item, tvApp.virtualHeight);

        item = new MenuItem(0, 0, appMenu.virtualWidth, tvApp.virtualHeight, mainController);
        item.setTextColor(Color.BLACK);
        item.setAlign(Paint.Align.CENTER);
        item.setText(R.string.send_spg, nameHeight);
        item.setVisible(false);
        item.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                appMenu.setVisible(false);
                showEdit();
                setApp(resources.getString(R.string.send_spg));
            }
        });
        addTouch(item);
        appMenu.addMenu(item, tvApp.virtualHeight);
    }

    public void showAppList() {
        SendMenu sendMenu = mainController.menuController.sendMenu;
        // Does nothing unless this menu is the current one, so a late callback after leaving the
        // screen cannot open the list.
        if(mainController.menuController.curMenu != sendMenu)
            return;
        Animation ani = mainController.animationController.popAnimation();
        appMenu.setAnimation(ani);
        appMenu.startAni(true);
        appMenu.setVisible(true);

        hideEdit();
    }

    public void showIDHelp() {
        // The help popup exists for two of the three apps; for the third app name nothing is
        // shown.
        if(appName == null) {
            mainController.showToast(R.string.str_select_app_name);
            showAppList();
            return;
        }

        String des = "";
        String title = resources.getString(R.string.send_help_title);
        PopAct pop = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };

        if(appName.equals(resources.getString(R.string.str_send_eldorado))){
            des += "\n\n" + resources.getString(R.string.send_help_des_01);

            menuController.showPop(title, des, pop, null, true, idHelpView);
        }
        else if(appName.equals(resources.getString(R.string.str_send_gostop))) {
            des += "\n\n" + resources.getString(R.string.send_help_des_02);

            menuController.showPop(title, des, pop, null, true, idHelpGostop);
        }
    }

    public void hideEdit() {
        // Skipped when there is no activity, for example when destroy runs without one.
        if(activity != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    editID.setVisibility(android.view.View.GONE);
                }
            });
        }
    }

    public void createTitle() {
        // "$r" becomes sendRubyCnt, so setSend or setSendAll must run before this.
        String text = resources.getString(R.string.str_send_title).replace("$r", "" + sendRubyCnt);
        tvTitle = new TextView(0, 98, 720, 177, mainController);
        tvTitle.setBgColor("#fff1d5");
        tvTitle.setText(text, 45);
        tvTitle.setTextColor("#d71921");
    }

    @Override
    public void update() {
    }
    @Override
    public void draw(float[] mat) {
        super.draw(mat);
    }

    /**
     * Draws the four divider rules directly with the given matrix.
     */
    public void drawLine(float[] mat) {
        rectVer01.draw(mat);
        rectHor01.draw(mat);
        rectHor02.draw(mat);
        rectHor03.draw(mat);
    }

    @Override
    public void loadTextures() {
        super.loadTextures();

    }

    @Override
    public View onTouch(TouchEvent te) {
        View view = super.onTouch(te);

        // Once the base class has handled the touch, any finger release while the dropdown is open
        // closes it and restores the EditText, so a tap outside the list dismisses it.
        if(te.action == MotionEvent.ACTION_UP && appMenu.visible) {
            appMenu.setVisible(false);
            showEdit();
        }

        return view;
    }

    @Override
    public void destroy() {
        super.destroy();

        // The EditText stays in the activity layout after this menu ends, so destroy hides it
        // explicitly.
        hideEdit();

        hideAppMenu();
    }

    public void hideAppMenu() {
        if(appMenu != null) {
            appMenu.setVisible(false);
        }
    }

    @Override
    public boolean onBack() {

        // Acts only when the base class returns true: an open dropdown is closed first, and
        // otherwise back returns to the main menu.
        boolean bFlag = super.onBack();
        if(bFlag == true) {
            // go back;
            if(appMenu.visible == true) {
                hideAppMenu();
                showEdit();
            }
            else {
                menuController.startMenu(thisMenu, menuController.mainMenu, null);
            }
        }

        return bFlag;
    }
}
