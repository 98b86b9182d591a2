/*
 * Lets the user enter a platform ID, looks it up on the server and, if found, either reports that
 * a pass was already bought or offers to buy one through in-app billing. The ID field is a native
 * Android EditText laid over a white placeholder that the menu draws, prefilled from a saved value
 * and saved again after each lookup that finds the user. checkID queues an Act that calls
 * requestUserInfo and then checkPassBought, and ends in one of three popups or a network error.
 * showNoID, showAlreadyBought and showBuyPass first call onShowPop to hide the native field and
 * keyboard, and each of their popup actions calls onHidePop to show the field again.
 */
package eldorado.mobile.wallet.menu.pass;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.data.PlatformInfo;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.send.IdHelpView;
import eldorado.mobile.wallet.menu.send.RoundButton;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;

public class PassMenu extends Menu {

    public PassMenu(MainController c) {
        super(c);
        dirName = "pass";
    }

    @Override
    public void init(MenuParam menuParam) {
        super.init(menuParam);
        // Used by showKey and hideKey; it comes from the activity, while the widget setup in
        // createEdit posts to mainController.handler.
        handler = activity.handler;

        setBaseColor(255,255,255);
        setActionBar();

        createViews();
        createEdit();
    }

    public TextBox tbDes;
    public void createViews() {
        // The header spans the full 720 virtual width from y 98 and is 257 high; tvDesID is placed
        // at its bottom edge.
        tbDes = new TextBox(Color.WHITE, 0, 98, 720, 257, mainController);
        tbDes.setBgColor("#fff1d5");
        tbDes.setTextColor("#d71921");
        tbDes.setText(R.string.pass_menu_des, 33);
        addDraw(tbDes);

        tvDesID = new TextView(0, tbDes.virtualBottom, 720, 102, mainController);
        tvDesID.setTextColor("#353535");
        tvDesID.setText(R.string.pass_check_id, 30);
        addDraw(tvDesID);

        // The fixed y values form the ID row: this line is 2 high at 457, so titleApp and the
        // vertical divider start at 459, are 90 high, and end at 549 where rvLine2 sits.
        RectView rvLine = new RectView(0, 457, 720, 2, mainController);
        rvLine.setColor("#dadada");
        addDraw(rvLine);

        // 엘도라도 제목 + help
        titleApp = new IdHelpView(0, rvLine.virtualBottom, 251, 90, mainController);
        titleApp.tvTitle.setText(R.string.str_send_eldorado_id, 30);
        titleApp.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                showIDHelp();
            }
        });
        addDraw(titleApp);
        addTouch(titleApp);

        // Not added to the draw or touch lists; it is only passed to the help popup as its extra
        // view.
        idHelpView = new View("help_id.png", 113, 130, 375, 109, mainController);

        RectView rvLine2 = new RectView(0, 549, 720, 2, mainController);
        rvLine2.setColor("#dadada");
        addDraw(rvLine2);

        TextView des = new TextView(0, rvLine2.virtualBottom, 720, 50, mainController);
        des.setTextColor(Color.BLACK);
        des.setText(R.string.send_des_01, 22);
        addDraw(des);

        // The check button is centered, 600 wide, and placed at the bottom of the short
        // description under the ID row.
        btnCheckID = new RoundButton(UtilFunc.getAlignVirtualCenterX(600), des.virtualBottom, 600, 100, mainController);
        addDraw(btnCheckID);
        btnCheckID.tvSend.setText(R.string.pass_check_id_btn, 40);
        btnCheckID.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                checkID();
            }
        });
        addTouch(btnCheckID);
    }
    public TextView tvDesID;
    public View idHelpView;

    public void createEdit() {
        RectView rvLine3 = new RectView(251, 459, 2, 90, mainController);
        rvLine3.setColor("#dadada");
        addDraw(rvLine3);

        // The field takes the rest of the row after the title: with a 720 virtual width and a 251
        // wide title it is 469 wide.
        float dummyWidth = (int) Define.virtualWidth - titleApp.virtualWidth;
        float dummyHeight = titleApp.virtualHeight;
        // It starts at the divider's right edge and shares titleApp's y and height, so the
        // EditText moved onto it lines up with the title.
        dummyView = new View(Color.WHITE, rvLine3.virtualRight, titleApp.virtualY, (int)dummyWidth, (int)dummyHeight, mainController);
        addDraw(dummyView);

        // Both widgets come from the activity layout; the casts and the later calls need these ids
        // to exist.
        containerEdit = (RelativeLayout) activity.findViewById(R.id.container_edit_pass);
        editID = (EditText) containerEdit.findViewById(R.id.edit_pass);
        // Position, size, font, listener and initial text are applied in a posted Runnable,
        // reading dummyView's fields when it runs.
        mainController.handler.post(new Runnable() {
            @Override
            public void run() {
                editID.setX(dummyView.x);
                editID.setY(dummyView.y);
                editID.setTypeface(mainController.menuController.font);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)dummyView.width, (int)dummyView.height);
                editID.setLayoutParams(lp);

                editID.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            checkID();
                        }
                        return true;
                    }
                });

                // Prefills the ID saved by the last lookup in checkID that found a user.
                String idStr = fileHandler.loadValue(FileHandler.pathTV_ID);
                editID.setText(idStr);
            }
        });

        showEditID();
    }

    public void showIDHelp() {
        String title = resources.getString(R.string.send_help_title);

        PopAct act = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };

        // The help text is prefixed with two line breaks; idHelpView is passed as the popup's
        // image, and the Act only runs the base behaviour.
        String des = "\n\n";
        des += resources.getString(R.string.send_help_des_01);

        menuController.showPop(title, des, act, null, true, idHelpView);
    }

    public void hideEditID() {
        // The placeholder is reached through menuController.passMenu, so this acts on the instance
        // registered there.
        mainController.menuController.passMenu.dummyView.setVisible(false);
        containerEdit.post(new Runnable() {
            @Override
            public void run() {
                containerEdit.setVisibility(android.view.View.GONE);
            }
        });
        hideKey();
    }

    public void hideKey() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing happens when no child of the container has focus; otherwise the keyboard
                // is closed through the focused view's window token.
                android.view.View cf = containerEdit.getFocusedChild();
                if(cf != null) {
                    InputMethodManager iim = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    iim.hideSoftInputFromWindow(cf.getWindowToken(), 0); // 키보드 숨김
                }
            }
        });
    }

    public void showEditID() {
        mainController.menuController.passMenu.dummyView.setVisible(true);
        containerEdit.post(new Runnable() {
            @Override
            public void run() {
                containerEdit.setVisibility(android.view.View.VISIBLE);
            }
        });
    }

    /**
     * Called before the lookup popups open, so the native field and keyboard are hidden while a
     * popup is up.
     */
    @Override
    public void onShowPop() {
        hideEditID();
    }

    public Handler handler;
    public void showKey() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showEditID();
                editID.requestFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editID, InputMethodManager.SHOW_FORCED); // 키보드 보여줌
            }
        });
    }

    public RelativeLayout containerEdit;
    public EditText editID;
    public View dummyView;
    public IdHelpView titleApp;

    public RoundButton btnCheckID;
    public void checkID() {
        // The raw, untrimmed text is read at call time and handed to the Act as a tag, because the
        // server calls run later when the event is processed.
        String id = editID.getText().toString();

        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                String id = (String) getTag("id");
                String symbol = resources.getString(R.string.str_send_eldorado);
                // An empty list means no user matched this ID and symbol.
                ArrayList<PlatformInfo> arrInfo = serverController.requestUserInfo(id, symbol);

                // 아이디 없음
                if(arrInfo.isEmpty()) {
                    showNoID();
                }
                else { // 아이디 찾음
                    // ID 저장
                    fileHandler.saveValue(FileHandler.pathTV_ID, id);

                    // The ID was saved before this check, so it is kept for the next prefill even
                    // if the check fails; only the first platform entry is used.
                    PlatformInfo pInfo = arrInfo.get(0);
                    String phpResult = serverController.checkPassBought(id, pInfo);

                    // A null or empty reply counts as a network failure; no popup opens and the
                    // field stays visible.
                    if(phpResult == null || phpResult.isEmpty()) {
                        serverController.showNetworkError(false);
                        return;
                    }

                    // Only the exact string yes means already bought; any other non-empty reply
                    // leads to the purchase offer.
                    if(phpResult.equals("yes")) { // 이미 구입함
                        showAlreadyBought();
                    }
                    else { // 이력 없음
                        showBuyPass(pInfo, id);
                    }
                }
            }
        };
        act.putTag("id", id);
        // Queued on mainController, so requestUserInfo and checkPassBought run when that event is
        // processed rather than here.
        mainController.addEvent(act);
    }

    public void showNoID() {
        // Hides the native field first; the popup's action restores it through onHidePop.
        onShowPop();

        PopAct act = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                onHidePop();
            }
        };

        menuController.showPop(R.string.str_no_user_title, R.string.str_no_user_body,
                act, null);
    }

    public void showAlreadyBought() {
        onShowPop();

        PopAct act = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                onHidePop();
            }
        };

        menuController.showPop(R.string.pass_buy_title, R.string.pass_buy_body_no,
                act, null, true);
    }

    /**
     * Shows the field again after a popup action, but does not reopen the keyboard.
     */
    @Override
    public void onHidePop() {
        showEditID();
    }

    public void showBuyPass(PlatformInfo pInfo, String id) {
        onShowPop();

        // The confirm action restores the field, copies the tagged ID and platform info into
        // Define.inAppPass, and starts the purchase through iabHelper; the second action only
        // restores the field.
        PopAct onlyActionAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                onHidePop();

                String id = (String) getTag("id");
                PlatformInfo pInfo = (PlatformInfo) getTag("pInfo");
                Define.inAppPass.setPassInfo(pInfo, id);
                mainController.iabHelper.buyItem(Define.inAppPass);
            }
        };
        onlyActionAct.putTag("id", id);
        onlyActionAct.putTag("pInfo", pInfo);

        PopAct act = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                onHidePop();
            }
        };

        // The popup image is chosen by region: Korean, Vietnamese, and English for every other
        // case.
        String imgTitle = "";
        if(Define.isKR()) imgTitle = "pass_img_kor.png";
        else if(Define.isVN()) imgTitle = "pass_img_vie.png";
        else imgTitle = "pass_img_eng.png";

        View ani = new View(imgTitle, 5, 110, 592, 505, mainController);
        // The text view sits at y 425 inside the 505 high image view and spans its width; its text
        // is pass_buy_body followed by Define.inAppPass.src.
        TextView src = new TextView(0, 425, ani.virtualWidth, 50, mainController);
        ani.addView(src);

        String des = resources.getString(R.string.pass_buy_body);
        des += Define.inAppPass.src;

        src.setText(des, 30);

        // The popup body itself is pass_buy_body without the appended part; onlyActionAct is
        // passed first and the restoring act second.
        menuController.showPop(resources.getString(R.string.pass_buy_title),
                resources.getString(R.string.pass_buy_body),
                onlyActionAct, act, true, ani);
    }

    /**
     * Only the back button stays visible in the action bar.
     */
    public void setActionBar() {
        setTitle(R.string.str_action_title_06);

        actionBar.btnExit.setVisible(false);
        actionBar.btnMenu.setVisible(false);
        actionBar.btnPrev.setVisible(true);
        actionBar.hideRankingEvent();
        actionBar.hideNoti();
    }

    public void deletePass() {
        // Unlike checkID, this makes the server calls directly rather than through a queued event,
        // and returns silently for an empty ID or an unknown user.
        String id = editID.getText().toString();

        if(id == null || id.isEmpty()) return;

        String symbol = resources.getString(R.string.str_send_eldorado);
        ArrayList<PlatformInfo> arrInfo = serverController.requestUserInfo(id, symbol);

        // 아이디 없음
        if(arrInfo.isEmpty()) {
            return;
        }

        String phpResult = serverController.deletePass(id, arrInfo.get(0));

        // A null or empty reply, or one containing error, gets the failure toast; anything else
        // gets the success toast.
        if(phpResult == null || phpResult.isEmpty() || phpResult.contains("error")) {
            mainController.showToast("패스권 삭제 실패");
        }
        else {
            mainController.showToast("패스권 삭제 성공");
        }
    }

    @Override
    public void draw(float[] matrix) {
        super.draw(matrix);
    }

    @Override
    public boolean onBack() {
        boolean isBack = super.onBack();
        if(isBack) {
            // The native field is hidden before leaving, since it belongs to the activity layout
            // rather than to this menu.
            hideEditID();
            menuController.startMenu(thisMenu, menuController.mainMenu, null);
        }
        return isBack;
    }

    @Override
    public void loadTextures() {
        super.loadTextures();
    }

    @Override
    public View onTouch(TouchEvent e) {
        return super.onTouch(e);
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyActionBar();
    }

    public void destroyActionBar() {
        if(actionBar != null) {
            // Only panels that are currently open are closed.
            if (actionBar.menuView.visible) actionBar.hideMenu();
            if (actionBar.vNoti.visible) actionBar.hideEvent();
        }
    }

    /**
     * No per-frame work.
     */
    @Override
    public void update() {

    }
}
