/*
 * Shows an otherwise empty screen on a dark background with only a title and a back button; it
 * builds no views of its own, and back returns to the main menu.
 */
package eldorado.mobile.wallet.menu.pang;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.view.View;

public class PangMenu extends Menu {

    public PangMenu(MainController c) {
        super(c);
        dirName = "pang";
    }

    @Override
    public void init(MenuParam menuParam) {
        super.init(menuParam);
        setBaseColor(41,41,41);
        setActionBar();
    }

    /**
     * Only the back button stays visible; exit, menu, ranking and notification views are hidden.
     */
    public void setActionBar() {
        setTitle(R.string.str_action_title_06);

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
        boolean isBack = super.onBack();
        // The main menu is started only when the base onBack returns true.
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
        // Action bar panels left open are closed when the menu is torn down.
        destroyActionBar();
    }

    public void destroyActionBar() {
        if(actionBar != null) {
            if (actionBar.menuView.visible) actionBar.hideMenu();
            if (actionBar.vNoti.visible) actionBar.hideEvent();
        }
    }

    @Override
    public void update() {

    }
}
