/*
 * Draws a bar image inset inside a frame and shows progress by scaling that bar horizontally.
 */
package eldorado.mobile.wallet.menu.view;

import eldorado.mobile.wallet.MainController;

public class ProgressBar extends View {

    public View bar;

    public ProgressBar(int _handle, float _x, float _y, int _width, int _height , MainController _mainController) {
        super(_handle, _x, _y, _width, _height, _mainController);
        initBar();
    }

    public ProgressBar(String _imgPath, float _x, float _y, int _width, int _height , MainController _mainController)  {
        super(_imgPath, _x, _y, _width, _height, _mainController);
        initBar();
    }

    public void initBar() {
        // The bar is inset 9 units on every side, so it is 18 units narrower and shorter than the
        // frame.
        bar = new View("mm_timebar_bar.png", 9, 9, virtualWidth - 18, virtualHeight - 18, mainController);
        addView(bar);
    }

    public void setBarPivot(int height) {
    }

    public void setBarScalePivot(float _x, float _y) {
        bar.setScalePivot(_x, _y);
    }

    /**
     * value is the horizontal scale of the bar, applied around the pivot set by setBarScalePivot.
     */
    public void setValue(float value) {
        bar.setScaleX(value);
    }
}
