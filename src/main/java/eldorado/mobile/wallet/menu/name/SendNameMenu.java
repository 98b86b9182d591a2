/*
 * Shows a screen where the user types a name into a native Android EditText laid over a drawn
 * white rectangle and submits it to the server. init builds, in order, a description box, the
 * placeholder rectangle with the EditText, and a confirm button, each positioned from the bottom
 * of the one before it. The confirm button and the keyboard's Done or Enter both call sendName,
 * which queues an Act that calls putNameToServer and, on an ok reply, shows a success toast and
 * starts the main menu. Showing and hiding the native field and keyboard go through posted
 * Runnables, and destroy hides them again.
 */
package eldorado.mobile.wallet.menu.name;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.send.RoundButton;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.utility.UtilFunc;

public class SendNameMenu extends Menu {

    public SendNameMenu(MainController c) {
        super(c);
        dirName = "sendName";
    }

    @Override
    public void init(MenuParam menuParam) {
        super.init(menuParam);
        // The handler must be set before createEdit, because showKey at its end posts to it; it is
        // the same mainController.handler the widget setup posts to, so the setup Runnable runs
        // first.
        handler = mainController.handler;
        setBaseColor(41,41,41);
        setActionBar();

        createDes();
        createEdit();
        createBtn();
    }

    TextBox tbDes;
    public void createDes() {
        // Subtracting half of the 600 width centers the box: with virtualCenterX at 360, des_x is
        // 60.
        float des_x = Define.virtualCenterX - 300;
        tbDes = new TextBox("des_back.png", des_x, 150, 600, 100, mainController);
        addDraw(tbDes);
        tbDes.setText(resources.getString(R.string.send_name_des), 30, Color.WHITE);
    }

    public RectView dummyView;
    public EditText editCode;
    public RelativeLayout containerEdit;
    public void createEdit() {
        // Each block is placed 50 virtual units below the bottom of the one above, so createDes
        // must run first to give tbDes a bottom edge.
        float dummy_y = tbDes.virtualBottom + 50;
        // The white rectangle is only a drawn backdrop; the native EditText is later moved onto
        // its x and y and sized to its width and height.
        dummyView = new RectView(UtilFunc.getAlignVirtualCenterX(600), dummy_y, 600, 150, mainController);
        dummyView.setColor(Color.WHITE);
        addDraw(dummyView);

        // Both widgets come from the activity's layout rather than being created here, so the
        // layout must contain these ids; findViewById returns null otherwise and the later calls
        // would throw.
        containerEdit = activity.findViewById(R.id.container_edit_tvcode);
        editCode = containerEdit.findViewById(R.id.edit_tvcode);
        // Position, font, size and listener are applied in a posted Runnable on the handler's
        // thread, and dummyView's fields are read when it runs.
        mainController.handler.post(new Runnable() {
            @Override
            public void run() {
                editCode.setX(dummyView.x);
                editCode.setY(dummyView.y);
                editCode.setTypeface(mainController.menuController.font);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)dummyView.width, (int)dummyView.height);
                editCode.setLayoutParams(lp);

                editCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                        // Both a Done action and a pressed Enter key send the name. Returning true
                        // consumes every editor action, including ones that send nothing.
                        if (actionId == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            sendName();
                        }
                        return true;
                    }
                });
            }
        });

        // Called last so its posted Runnable queues behind the setup one on the same handler, and
        // focus goes to a field that is already placed.
        showKey();
    }

    public RoundButton btnSend;
    public void createBtn() {
        float btn_y = dummyView.virtualBottom + 50;
        btnSend = new RoundButton(UtilFunc.getAlignVirtualCenterX(600), btn_y, 600, 100, mainController);
        addDraw(btnSend);
        btnSend.tvSend.setText(R.string.str_pop_confirm, 45);
        btnSend.setVisible(true);
        btnSend.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                sendName();
            }
        });
        addTouch(btnSend);
    }

    public void sendName() {
        // The text is read and trimmed at tap time and attached as a tag, so the queued Act sends
        // that value even if the field changes before it runs.
        String code = editCode.getText().toString();
        if(code != null) code = code.trim();

        Act act = new Act() {
            @Override
            public void run() {
                super.run();

                String key = (String) getTag("code");
                String status = serverController.putNameToServer(key);

                // A null or empty reply is treated as a network failure: the error is shown and
                // the screen stays as it is.
                if(status == null || status.isEmpty()) {
                    serverController.showNetworkError(false);
                    return;
                }

                // Only the exact string ok counts as success and leaves for the main menu; any
                // other reply shows the failure toast and keeps the entered name for a retry.
                if(status.equals("ok")) {
                    mainController.showToastTop(R.string.send_name_success);

                    startMain();
                }
                else { // error
                    mainController.showToastTop(R.string.send_name_fail);
                }
            }
        };
        act.putTag("code", code);
        // The server call is not made here; it runs when menuController processes the queued
        // event.
        menuController.addEvent(act);
    }

    public void startMain() {
        menuController.startMenu(thisMenu, menuController.mainMenu, null);
    }

    public void showEditID() {
        dummyView.setVisible(true);
        // dummyView shows at once, while the container's visibility change is posted to its own
        // message queue.
        containerEdit.post(new Runnable() {
            @Override
            public void run() {
                containerEdit.setVisibility(android.view.View.VISIBLE);
            }
        });
    }

    public Handler handler;
    public void showKey() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showEditID();
                editCode.requestFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editCode, InputMethodManager.SHOW_FORCED); // 키보드 보여줌
            }
        });
    }

    public void hideEditID() {
        dummyView.setVisible(false);
        containerEdit.post(new Runnable() {
            @Override
            public void run() {
                // The text is cleared so the field starts empty the next time it is shown; GONE
                // also drops it from the layout.
                editCode.setText("");
                containerEdit.setVisibility(android.view.View.GONE);
            }
        });
        hideKey();
    }

    public void hideKey() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                containerEdit.getFocusedChild();
                InputMethodManager iim = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                iim.hideSoftInputFromWindow(editCode.getWindowToken(), 0); // 키보드 숨김
            }
        });
    }

    public void setActionBar() {
        setTitle(R.string.str_action_title_08);

        actionBar.btnExit.setVisible(false);
        actionBar.btnMenu.setVisible(false);
        actionBar.btnPrev.setVisible(true);

        actionBar.hideRankingEvent();
        actionBar.hideNoti();
    }

    @Override
    public void draw(float[] matrix) {
        super.draw(matrix);
    }

    @Override
    public boolean onBack() {
        // Navigation to the main menu happens only when the base class reports true, and that
        // result is passed on unchanged.
        boolean isBack = super.onBack();
        if(isBack) {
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
        // The EditText lives in the activity layout rather than in this menu, so teardown hides
        // it, clears its text and closes the keyboard.
        hideEditID();
    }

    public void destroyActionBar() {
        if(actionBar != null) {
            if (actionBar.menuView.visible) actionBar.hideMenu();
            if (actionBar.vNoti.visible) actionBar.hideEvent();
        }
    }

    /**
     * No per-frame work; everything is driven by touches, editor actions and queued events.
     */
    @Override
    public void update() {

    }
}
