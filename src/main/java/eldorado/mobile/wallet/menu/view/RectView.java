/*
 * Renders a solid, optionally translucent rectangle. It paints a bitmap the size of the view and
 * binds that bitmap as a texture under a newly requested dynamic handle.
 */
package eldorado.mobile.wallet.menu.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import eldorado.mobile.wallet.MainController;

public class RectView extends View {

    public Paint paint;
    public Bitmap bitmap;

    public RectView(float _x, float _y, int _width, int _height , MainController _mainController) {
        super(-1, _x, _y, _width, _height, _mainController);
        paint = new Paint();
    }

    public void setColor(int color) {
        setColor(color, 255);
    }

    public void setColor(int color, int alpha) {

        // Any earlier handle is deleted before a new one is requested, so each call leaves this
        // view with a single handle.
        if(curHandle != -1) {
            textureManager.deleteDynamicHandle(curHandle);
        }

        curHandle = textureManager.getDynamicHandle().handle;
        setHandle(curHandle);


        bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // alpha runs from 0 to 255. The opaque colour is drawn first and then copied through this
        // paint, so the copy carries that alpha.
        paint.setAlpha(alpha);
        canvas.drawColor(color);


        // copy the solid color onto a second bitmap with the requested alpha
        Bitmap dstBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(dstBitmap);

        dstBitmap.setHasAlpha(true);


        canvas2.drawBitmap(bitmap, 0 , 0, paint);
        bitmap.recycle();


        textureManager.bindTexture(curHandle, dstBitmap);
    }

    public void setColor(String str) {

        // Color.parseColor accepts forms such as "#dadada" and throws IllegalArgumentException for
        // a string it cannot parse.
        int color = Color.parseColor(str);

        setColor(color);
    }

    @Override
    public void destroy() {
        super.destroy();

    }
}
