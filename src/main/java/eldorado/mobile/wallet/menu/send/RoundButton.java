/*
 * Builds a send button from two children that both fill the view at its origin: a red rounded
 * rectangle, then a label added after it.
 */
package eldorado.mobile.wallet.menu.send;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.menu.view.RoundRectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;

public class RoundButton extends View {

    public RoundRectView roundRectView;
    public TextView tvSend;

    public RoundButton(float left, float top, int width, int height, MainController context) {
        super(-1, left, top, width, height, context);

        roundRectView = new RoundRectView(0, 0, width, height, context);
        roundRectView.setColor("#d71921");
        addView(roundRectView);

        tvSend = new TextView(0, 0, width, height, context);
        // The label comes from a string resource, not a literal, with size 50.
        tvSend.setText(R.string.btn_send, 50);
        addView(tvSend);
    }

}
