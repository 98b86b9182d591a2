/*
 * Builds a popup panel: a title bar 100 units high, a text body, and an 80-unit bottom strip with
 * OK and Cancel buttons, all laid out by init from both constructors. Setting body text or an
 * embedded view resizes the body through changeSize. That also recentres the popup and moves the
 * bottom-row controls under the new body. destroy tears the children down and passes any destroy
 * callback to the menu controller as an event.
 */
package eldorado.mobile.wallet.menu.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.utility.UtilFunc;

public class PopView extends View {


    public View view;

    public TextBox body;
    public TextView title;

    public Act destroyAct;

    public RectView backBtn;
    public TextView btnCancel;
    public TextView btnOk;

    public Boolean cancelable = true;


    public PopView(float _x, float _y, int _width, int _height , MainController _mainController) {
        super(-1, _x, _y, _width, _height, _mainController);
        init();
    }

    public PopView(String _imgPath, float _x, float _y, int _width, int _height , MainController _mainController)  {
        super(_imgPath, _x, _y, _width, _height, _mainController);
        init();
    }

    /**
     * Grows the body to the view's height plus a margin of 5 scaled by Define.scaleY.
     */
    public void setView(View _view) {
        view = _view;
        addView(view);

        int margin = (int)(5 * Define.scaleY);

        changeSize((int)(view.height + margin), 0);

    }

    public void init() {

        title = new TextView(0, 0, virtualWidth, 100, mainController);
        title.setBgColor("#dedede");
        addView(title);

        // The body gets whatever height is left after the title and the 80-unit button strip.
        body = new TextBox(-1, 0, title.virtualBottom, virtualWidth, virtualHeight - title.virtualHeight - 80, mainController);
        body.setBgColor("#f2f2f2");
        addView(body);

        backBtn = new RectView(0, body.virtualBottom, virtualWidth, 80, mainController);
        backBtn.setColor(Color.WHITE);
        addView(backBtn);

        int btnWidth = 100;

        // OK is right-aligned, btnWidth in from the right edge measured relative to the popup's
        // own x, and Cancel goes directly to its left.
        btnOk = new TextView(virtualRight - btnWidth - virtualX, body.virtualBottom, 100, 80, mainController);
        btnOk.setText(R.string.str_pop_confirm, 30);
        btnOk.setTextColor(Color.BLACK);
        addView(btnOk);
        addTouch(btnOk);

        btnCancel = new TextView(btnOk.virtualLeft - btnWidth, body.virtualBottom, 100, 80, mainController);
        btnCancel.setText(R.string.str_pop_cancel, 30);
        btnCancel.setTextColor(Color.BLACK);
        addView(btnCancel);
        addTouch(btnCancel);

    }

    public void setCancelable(boolean b) {
        cancelable = b;
    }

    public void setTitle(String str, int textUnit, int color) {
        title.setText(str, textUnit);
        title.setTextColor(color);
    }

    public void setTitle(int idStr, int textUnit) {
        String str = resources.getString(idStr);
        setTitle(str, textUnit, Color.BLACK);
    }

    public void setTitle(String str, int textUnit) {
        setTitle(str, textUnit, Color.BLACK);
    }


    public void setBody(int idStr, int textUnit) {
        String str = resources.getString(idStr);
        setBody(str, textUnit);
    }


    /**
     * Resizes before setting the text, so the body is already tall enough when the text arrives.
     */
    public void setBody(String str, int textUnit) {
        optimizeSize(str, textUnit);
        body.setText(str, textUnit, Color.BLACK);
        body.setTextColor(Color.BLACK);
    }

    /**
     * Estimates the text height as one margin plus (line height + margin) for each line. For 3
     * lines of height 20 with margin 10, that is 10 + 30*3 = 100. The measured line height is also
     * passed as changeSize's margin, which adds it above and below.
     */
    public void optimizeSize(String str, int textUnit) {

        String[] arr = str.split("\n");

        float margin = body.getLineMargin(textUnit);

        Paint paint = new Paint();
        paint.setTextSize(Define.scaleY * textUnit);

        int height = 0;

        // line height is taken from the first non-empty line
        for(int i=0; i<arr.length; i++) {
            String temp = arr[i];
            Rect bounds = new Rect();
            paint.getTextBounds(temp,0, temp.length(), bounds);

            height = bounds.height();

            if(height != 0)
                break;
        }

        // A string made only of newlines splits to an empty array and gives size 0.
        changeSize( arr.length != 0 ? (int)(margin + (height + margin)*arr.length) : 0, height);
    }

    /**
     * Only grows: a size below the current body height leaves the layout untouched. The popup is
     * recentred on the content size plus the title height, and NoticeView's extra buttons are
     * moved along with the standard ones.
     */
    public void changeSize(int size, int margin) {

        if(size >= body.height) {

            body.setHeight(size + margin*2);

            setPositionY(UtilFunc.getAlignCenterY((int)(size + title.height)));

            backBtn.setPositionY(body.bottom);
            btnOk.setPositionY(body.bottom);
            btnCancel.setPositionY(body.bottom);

            if(this instanceof NoticeView) {
                NoticeView noticeView = (NoticeView)this;
                noticeView.tvNoMore.setPositionY(body.bottom);
                noticeView.tvUpdate.setPositionY(body.bottom);
            }
        }
    }


    public void setOk(Act _act) {
        btnOk.setAct(_act);
    }

    /**
     * A null act hides the Cancel button instead of assigning an action to it.
     */
    public void setCancel(Act _act) {
        if(_act == null) {
            btnCancel.setVisible(false);
        } else {
            btnCancel.setAct(_act);
        }
    }

    public void setOnDestroy(Act _act) {
        destroyAct = _act;
    }


    @Override
    public void destroy() {

        title.destroy();
        body.destroy();
        backBtn.destroy();
        btnCancel.destroy();
        btnOk.destroy();

        if(view != null) {
            view.destroy();
        }

        // The callback is queued once and then cleared, so a repeated destroy does not queue it
        // again.
        if(destroyAct != null) {
            menuController.addEvent(destroyAct);
            destroyAct = null;
        }
        super.destroy();
    }
}
