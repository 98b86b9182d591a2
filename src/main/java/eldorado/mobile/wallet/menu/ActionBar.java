/*
 * Builds the top bar of a screen: a title, back and close buttons that both call mc.onBack, a menu
 * button that opens a dropdown, a ranking-event banner and a notification icon. The constructor
 * creates the children in a fixed order, and createMenu places the dropdown at btnMenu's position.
 * The dropdown and the notification icon swap: showMenu shows vEvent and hides vNoti, and hideMenu
 * does the reverse. The ranking extras appear only while Define.enableRankingReward is set. The
 * banner keeps pulsing by starting its scale animation again each time the animation ends.
 */
package eldorado.mobile.wallet.menu;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.animation.AniListener;
import eldorado.mobile.wallet.animation.Animation;
import eldorado.mobile.wallet.menu.main.MainMenu;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.menu.MenuItem;
import eldorado.mobile.wallet.menu.view.menu.MenuView;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;

public class ActionBar extends View {

    public TextView title;
    public View btnPrev, btnExit, btnMenu;

    //menu
    public MenuView menuView;
    public MenuItem btnRanking, btnName, btnSendName, btnPass;
    public View vEvent, vNoti;
    public TextBox tvRankingEvent;

    public ActionBar(String name, float x, float y, int width, int height, final MainController mc) {
        super(name,x, y, width, height, mc);

        // The title takes the bar's full bounds, so its text is laid out across the whole bar.
        title = new TextView(x, y, width, height, mc);
        addView(title);

        // btnPrev is a fixed 98 by 98 square at the bar's origin; it and btnExit both route to
        // mc.onBack, so either one backs out.
        btnPrev = new View("ic_keyboard_arrow_left_white_48dp.png", 0, 0, 98, 98, mc);
        btnPrev.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                mc.onBack();
            }
        });
        addView(btnPrev);

        // padding centres a 70-unit button vertically: with height 98 it is (98 - 70) / 2 = 14, so
        // the button spans 14 to 84.
        int padding = (height - 70) / 2;
        // btnExit sits 70 plus padding in from the bar's right edge, matching the left padding of
        // btnMenu.
        btnExit = new View("btn_close.png",
                (int)(virtualRight - 70 - padding), padding, 70, 70, mc);
        btnExit.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                mc.onBack();
            }
        });
        addView(btnExit);

        btnMenu = new View("btn_menu.png",
                padding, padding, 70, 70, mc);
        btnMenu.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                showMenu();
            }
        });
        addView(btnMenu);

        // createMenu reads btnMenu.virtualX and virtualY, so it must run after btnMenu is created;
        // it also creates vEvent inside btnRanking.
        createMenu();

        createRankingEvent();

        // showMenu and hideMenu dereference vNoti, so they depend on this call having run, which
        // the constructor ensures.
        createNotiIcon();
    }

    public void createNotiIcon(){
        // The icon starts hidden; showNoti reveals it only when ranking rewards are enabled.
        vNoti = new View("main_nicon.png", 58, 10, 51, 51, mainController);
        vNoti.setVisible(false);

        addView(vNoti);
    }

    public void showNoti(){
        // With rewards off the call does nothing, and the icon keeps whatever visibility it had.
        if(!Define.enableRankingReward) return;
        vNoti.setVisible(true);
    }

    public void hideNoti(){
        vNoti.setVisible(false);
    }

    public void showEvent(){
        if(!Define.enableRankingReward) return;
        vEvent.setVisible(true);
    }

    /**
     * hideEvent has no flag check, so hiding works even with rewards off.
     */
    public void hideEvent(){
        vEvent.setVisible(false);
    }

    public void createRankingEvent() {

        // The banner takes the bar's full height and the right-most 200 units of
        // Define.virtualWidth.
        int barHeight = virtualHeight;
        tvRankingEvent = new TextBox(-1, Define.virtualWidth - 200, 0, 200, barHeight, mainController);
        tvRankingEvent.setText(R.string.ranking_reward_noti, 30);

        tvRankingEvent.setVisible(false);
        // Scaling around the banner's centre keeps the pulse from drifting toward a corner.
        tvRankingEvent.setScalePivot(tvRankingEvent.centerX, tvRankingEvent.centerY);

        tvRankingEvent.setAct(new Act() {
            @Override
            public void run() {
                super.run();

                // showReward adds nothing to PopAct.run, so confirming the popup runs only the
                // base PopAct behaviour.
                PopAct showReward = new PopAct(mainController) {
                    @Override
                    public void run() {
                        super.run();
                    }
                };

                // The description defaults to English and switches to Korean only when
                // Define.isKR() is true.
                String str = Define.rankingEventDesEng;
                if(Define.isKR()){
                    str = Define.rankingEventDesKor;
                }

                menuController.showPop(resources.getString(R.string.ranking_event_title), str,
                        showReward, null);
            }
        });

        addView(tvRankingEvent);
    }

    /**
     * Runs a two-step pulse: scale from 1 to 1.08 over 150 ms, then back to 1 over 80 ms. The end
     * of the second step calls showRankingEvent again, so the banner pulses about every 230 ms
     * with new Animation objects each cycle. With the flag off the method returns at once, which
     * also ends the loop on the next cycle.
     */
    public void showRankingEvent() {
        Log.e(TAG, "showRankingEvent");

        if(!Define.enableRankingReward) return;

        Animation upAni = new Animation() {
            @Override
            public void setData() {
                this.srcScale = 1;
                this.dstScale = 1.08f;
                this.duration = 150L;
            }
        };

        upAni.setAniListener(new AniListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                super.onAnimationEnd(anim);

                Animation downAni = new Animation() {
                    @Override
                    public void setData() {
                        this.srcScale = 1.08f;
                        this.dstScale = 1;
                        this.duration = 80L;
                    }
                };

                // anim.view is the view that ran the up step, here tvRankingEvent, so the down
                // step runs on the same banner.
                anim.view.setAnimation(downAni);

                downAni.setAniListener(new AniListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        showRankingEvent();
                    }
                });
            }
        });

        tvRankingEvent.setAnimation(upAni);
        tvRankingEvent.setVisible(true);

        tvRankingEvent.startAni(true);
    }

    /**
     * Hides the banner and passes false to startAni, the opposite of the true used when showing
     * it.
     */
    public void hideRankingEvent() {
        Log.e(TAG, "hideRankingEvent");
        tvRankingEvent.setVisible(false);
        tvRankingEvent.startAni(false);
    }

    /**
     * The dropdown opens at btnMenu's corner, 460 wide and 300 high, and each item is as wide as
     * the menu and 100 high. Items go in this order: ranking, name change (only with user info
     * that allows it), pass purchase, and send name (only when Define.enableSendName is set).
     */
    public void createMenu(){
        menuView = new MenuView(btnMenu.virtualX, btnMenu.virtualY,
                460, 300, mainController);
        menuView.setVisible(false);
        menuView.setRound(12);
        menuView.setColor(Color.WHITE);

        int itemW = menuView.virtualWidth;
        int itemH = 100;

        btnRanking = new MenuItem(0, 0, itemW, itemH, mainController);
        btnRanking.setTextColor("#4f4f4f");
        btnRanking.setAlign(Paint.Align.LEFT);
        btnRanking.setText(R.string.str_ranking_btn_menu, 32);
        btnRanking.setSubText(R.string.menu_btn_sub_01, 22);
        btnRanking.setVisible(false);

        btnRanking.setAct(new Act() {
            @Override
            public void run() {
                super.run();

                hideMenu();

                menuController.startMenu(menuController.mainMenu, menuController.rankingMenu, null);
            }
        });

        // vEvent belongs to the ranking item rather than to the bar and starts hidden; showEvent
        // and hideEvent toggle it together with the dropdown.
        vEvent = new View("main_eventicon.png", 110, -5, 75, 56, mainController);
        vEvent.setVisible(false);

        btnRanking.addView(vEvent);

        menuView.addMenu(btnRanking, itemH);

        // The name item exists only if user info is loaded and enableChangeName() is true at
        // construction time; otherwise btnName stays null.
        if(mainController.serverController.userInfo != null
                && mainController.serverController.userInfo.enableChangeName()) {
            btnName = new MenuItem(0, 0, itemW, itemH, mainController);
            btnName.setTextColor("#4f4f4f");
            btnName.setAlign(Paint.Align.LEFT);
            btnName.setText(R.string.str_name_btn_menu, 32);
            btnName.setSubText(R.string.menu_btn_sub_02, 22);
            btnName.setVisible(false);

            btnName.setAct(new Act() {
                @Override
                public void run() {
                    super.run();

                    hideMenu();

                    // Only a user still on the default name gets the edit popup; anyone else gets
                    // a toast and nothing more.
                    if(!mainController.serverController.userInfo.isDefaultName()) {
                        mainController.showToast(R.string.str_name_already_changed);
                        return;
                    }

                    showNamePop(R.string.str_name_body, false);
                }
            });

            menuView.addMenu(btnName, itemH);
        }

        btnPass = new MenuItem(0, 0, itemW, itemH, mainController);
        btnPass.setTextColor("#4f4f4f");
        btnPass.setAlign(Paint.Align.LEFT);
        btnPass.setText(R.string.pass_buy_btn, 32);
        btnPass.setSubText(R.string.menu_btn_sub_03, 22);
        btnPass.setVisible(false);

        btnPass.setAct(new Act() {
            @Override
            public void run() {
                super.run();

                hideMenu();

                menuController.startMenu(menuController.mainMenu, menuController.passMenu, null);
            }
        });

        menuView.addMenu(btnPass, itemH);

        if(Define.enableSendName) {
            btnSendName = new MenuItem(0, 0, itemW, itemH, mainController);
            btnSendName.setTextColor("#4f4f4f");
            btnSendName.setAlign(Paint.Align.LEFT);
            btnSendName.setText(R.string.str_action_title_08, 32);
            btnSendName.setSubText(R.string.menu_btn_sub_04, 22);
            btnSendName.setVisible(false);

            btnSendName.setAct(new Act() {
                @Override
                public void run() {
                    super.run();

                    hideMenu();

                    // Sending a name needs a chosen name first: a user still on the default gets
                    // the name popup with sendName true, and others go straight to sendNameMenu.
                    if (mainController.serverController.userInfo.isDefaultName()) {

                        showNamePop(R.string.send_name_set_your_name, true);

                    } else {
                        menuController.startMenu(menuController.mainMenu, menuController.sendNameMenu, null);
                    }
                }
            });

            // This item is added last, and its line is hidden.
            btnSendName.line.setVisible(false);

            menuView.addMenu(btnSendName, itemH);
        }

        addView(menuView);
    }

    /**
     * sendName is stored on the PopAct under the tag "sendName" and read back when the popup action
     * runs.
     */
    public void showNamePop(int resId, boolean sendName){
        PopAct nameAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();

                // The tag holds a Boolean, so the cast unboxes it; putTag runs before showPop, so
                // the tag is set before the popup can be confirmed.
                boolean sendName = (boolean)getTag("sendName");
                mainController.nameController.showEditName(sendName);
            }
        };
        nameAct.putTag("sendName", sendName);

        menuController.showPop(R.string.str_name_title, resId, nameAct, null, true);
    }

    /**
     * Closing the dropdown brings back the notification icon (only if rewards are on) and hides
     * the event icon on the ranking item.
     */
    public void hideMenu(){
        menuView.setVisible(false);
        showNoti();
        hideEvent();
    }

    /**
     * The dropdown opens only while mainMenu is the current menu; on any other menu the button
     * press does nothing.
     */
    public void showMenu(){
        MainMenu menu = mainController.menuController.mainMenu;
        if(mainController.menuController.curMenu != menu) return;

        menuView.setVisible(true);
        showEvent();
        hideNoti();
    }

    /**
     * Title text always uses size 40.
     */
    public void setTitle(int resId){
        title.setText(resId, 40);
    }
}
