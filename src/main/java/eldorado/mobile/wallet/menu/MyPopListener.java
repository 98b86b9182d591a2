/*
 * An Act whose run does only what Act.run does.
 */
package eldorado.mobile.wallet.menu;

import eldorado.mobile.wallet.Act;

public class MyPopListener extends Act {
    @Override
    public void run() {
        super.run();
    }
}
