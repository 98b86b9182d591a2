/*
 * Renders a filled rounded rectangle into a bitmap the size of the view and binds it as a texture
 * under a new dynamic handle, deleting any earlier handle first. A radius set with setRound only
 * takes effect on the next setColor call, because that is where the shape is drawn.
 */
package eldorado.mobile.wallet.menu.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;

public class RoundRectView extends View {

    public Paint paint;
    public RectF rectF;
    public Canvas canvas;
    public Bitmap bitmap;

    /**
     * Corner radius in unscaled units; it is multiplied by Define.scaleX when drawn, so the
     * default draws as 12*scaleX.
     */
    float round = 12f;

    public RoundRectView(float _x, float _y, int _width, int _height, MainController _mainController) {
        super(-1, _x, _y, _width, _height, _mainController);

        paint = new Paint();

    }

    public void setRound(float size) {
        round = size;
    }

    public void setColor(int color) {

        if(curHandle != -1) {
            textureManager.deleteDynamicHandle(curHandle);
        }

        paint.setColor(color);

        curHandle = textureManager.getDynamicHandle().handle;
        setHandle(curHandle);

        rectF = new RectF(0, 0, width, height);

        // Pixels outside the rounded corners stay transparent, because a new ARGB_8888 bitmap
        // starts fully transparent.
        bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        canvas.drawRoundRect(rectF, round*Define.scaleX, round*Define.scaleX, paint);

        textureManager.bindTexture(curHandle, bitmap);
    }

    public void setColor(String str) {

        int color = Color.parseColor(str);

        setColor(color);
    }

    @Override
    public void destroy() {
        super.destroy();

    }
}
