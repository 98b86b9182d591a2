/*
 * A View subclass that adds nothing; its constructor passes every argument straight to View.
 */
package eldorado.mobile.wallet.menu.send;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.view.View;

public class AppMenu extends View {

    public AppMenu(int id, float left, float top, int width, int height, MainController context) {
        super(id, left, top, width, height, context);

    }
}
