/*
 * Builds an ID header: a full-size text view with a light orange background and black "ID" text,
 * plus a 40-by-40 help icon in the top-right corner.
 */
package eldorado.mobile.wallet.menu.send;

import android.graphics.Color;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;

public class IdHelpView extends View {
    public TextView tvTitle;
    public View helpMark;

    public IdHelpView(float left, float top, int width, int height, MainController context) {
        super(-1, left, top, width, height, context);

        tvTitle = new TextView(0, 0, width, height, context);
        tvTitle.setBgColor("#ffc973");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText("ID", 30);
        addView(tvTitle);

        // The left edge is virtualRight minus 40, so the 40-wide icon ends at virtualRight.
        helpMark = new View("ic_help.png", virtualRight - 40, 0, 40, 40, context);
        addView(helpMark);
    }
}
