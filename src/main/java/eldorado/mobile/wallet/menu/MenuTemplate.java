/*
 * A skeleton screen menu. On init it paints a white base and sets up the action bar to show only
 * the back button and the title string 06. On back it returns to the main menu.
 */
package eldorado.mobile.wallet.menu;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.view.View;

public class MenuTemplate extends Menu {
    public MenuTemplate(MainController _mc) {
        super(_mc);
        dirName = "MenuTemplate";
    }

    @Override
    public void init(MenuParam menuParam) {
        super.init(menuParam);

        setBaseColor(255.0f, 255.0f, 255.0f);
        setActionBar();
    }

    public void setActionBar() {
        setTitle(R.string.str_action_title_06);
        actionBar.btnExit.setVisible(false);
        actionBar.btnMenu.setVisible(false);
        actionBar.btnPrev.setVisible(true);
        actionBar.hideRankingEvent();
        actionBar.hideNoti();
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(float[] f) {
        super.draw(f);
    }

    @Override
    public boolean onBack() {
        // A true result from super.onBack makes this menu switch to mainMenu, and that true is
        // still passed up to the caller.
        boolean isExitApp = super.onBack();
        if( isExitApp ) {
            menuController.startMenu(thisMenu, menuController.mainMenu, null);
        }

        return isExitApp;
    }

    @Override
    public void loadTextures() {
        super.loadTextures();
    }


    @Override
    public View onTouch(TouchEvent event) {
        return super.onTouch(event);
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyActionBar();
    }

    /**
     * Closes the action bar's dropdown and notification views if they are visible, so neither
     * stays open after this menu is destroyed.
     */
    public void destroyActionBar() {
        if( actionBar != null ) {
            if( actionBar.menuView.visible ) {
                actionBar.hideMenu();
            }

            if( actionBar.vNoti.visible ) {
                actionBar.hideEvent();
            }
        }
    }
}
