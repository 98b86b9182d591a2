/*
 * Decodes bitmaps from the app's asset folder, either as stored or rescaled, and both loaders pass
 * their stream to the private close helper in a finally block so it is closed whether decoding
 * succeeds or not. An open or decode failure is printed and leaves the returned bitmap null.
 */
package eldorado.mobile.wallet.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    /**
     * Get Bitmap from File in asset folder
     *
     * @param context
     * @param fileName
     * @return
     */
    public static Bitmap getAssetImage(Context context, String fileName) {
        AssetManager am = context.getAssets();
        InputStream is = null;

        Bitmap bitmap = null;

        // Any exception from opening or decoding is printed and swallowed, so the caller sees null
        // instead of an exception.
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(is);
        }

        return bitmap;
    }

    /**
     * Get Bitmap from File in asset folder
     * <p>
     * 이미지 사이즈 변환이 필요한 경우 사용
     *
     * @param context
     * @param fileName
     * @param wScale
     * @param hScale
     * @param isImageScale
     * @return
     */
    public static Bitmap getAssetImageScaled(Context context, String fileName, float wScale, float hScale, boolean isImageScale) {
        AssetManager am = context.getAssets();
        InputStream is = null;

        Bitmap bitmap = null;

        try {
            // With isImageScale true, width and height scale independently; with it false, both
            // use wScale so the aspect ratio holds, e.g. 200x100 at wScale 0.5 becomes 100x50 and
            // hScale is ignored.
            if (isImageScale) {
                // 비율 모두 적용 1.0일때는 기본 리턴
                if (wScale == 1f && hScale == 1f) {
                    is = am.open(fileName);
                    bitmap = BitmapFactory.decodeStream(is);
                } else {
                    is = am.open(fileName);
                    bitmap = BitmapFactory.decodeStream(is);
                    // The cast truncates, so a width of 101 at scale 0.5 gives 50, not 51.
                    int newImageWidth = (int) (bitmap.getWidth() * wScale);
                    int newImageHeight = (int) (bitmap.getHeight() * hScale);
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true);

                    bitmap.recycle();
                    bitmap = newBitmap;
                }
            } else {
                // 넓이 기준에 따라 변환
                // 넓이 비율 1.0일때는 기본 리턴
                if (wScale == 1f) {
                    is = am.open(fileName);
                    bitmap = BitmapFactory.decodeStream(is);
                } else {
                    is = am.open(fileName);
                    bitmap = BitmapFactory.decodeStream(is);
                    int newImageWidth = (int) (bitmap.getWidth() * wScale);
                    int newImageHeight = (int) (bitmap.getHeight() * wScale);
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true);

                    bitmap.recycle();
                    bitmap = newBitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here still runs finally, so the stream is closed before null reaches the
            // caller.
            return null;
        } finally {
            close(is);
        }

        return bitmap;
    }

    /**
     * Accepts null because the stream stays null when am.open throws; a failing close is only
     * printed, so it never replaces the bitmap result.
     */
    private static void close(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
