/*
 * Static helpers for layout math, random numbers, digit grouping, dash insertion and view ids. The
 * centering methods subtract half the object's size from center values held in Define; integer
 * division drops the odd half pixel, so a width of 101 is offset by 50.
 */
package eldorado.mobile.wallet.utility;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import eldorado.mobile.wallet.Define;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class UtilFunc {

    /**
     * Shared formatter that groups thousands, e.g. 1234567 becomes "1,234,567".
     */
    public static DecimalFormat formatLength = new DecimalFormat("#,##0");

    /**
     * dp 뷰정보를 px 스펙으로 변환
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);

        return pixels;
    }

    /**
     * 객체의 가로 중심점을 맞추기 위한 x값 리턴
     *
     * @param width 객체의 가로 길이
     * @return 객체의 X
     */
    public static float getAlignVirtualCenterX(int width) {
        return Define.virtualCenterX - (width / 2);
    }

    /**
     * 객체의 세로 중심점을 맞추기 위한 y값
     *
     * @param height 객체의 세로 길이
     * @return 객체의 Y
     */
    public static float getAlignVirtualCenterY(int height) {
        return Define.virtualCenterY - (height / 2);
    }

    public static float getAlignCenterX(int width) {
        return Define.deviceWidthHalf - (width / 2);
    }

    public static float getAlignCenterY(int height) {
        return Define.deviceHeightHalf - (height / 2);
    }

    /**
     * 지정된 랜덤범위의 값을 리턴
     *
     * @param min
     * @param max
     * @return
     */
    public static int getRandom(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive: min 3, max 5 calls nextInt(3) and adds 3, giving 3 to 5.
        return rand.nextInt((max - min) + 1) + min;
    }

    public static String appendDash(String text) {
        if(text == null || text.isEmpty()) return "";

        String buffer = "";
        String temp;
        for (int i = 0; i < text.length(); i++) {
            temp = text.charAt(i) + "";
            // A dash goes before each index divisible by 4 except the first and last character, so
            // "12345678" becomes "1234-5678" and "123456789" becomes "1234-56789".
            if(i == 0 || i == text.length() - 1 || i % 4 != 0){
                buffer += temp;
            }else{
                buffer += "-" + temp;
            }
        }

        return buffer;
    }

    public static String formatLength(long length) {
        return formatLength.format(length);
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        // Below API 17 a compare-and-set loop hands out counter values, retrying if another thread
        // moved the counter between get and compareAndSet, and wrapping to 1 past 0x00FFFFFF so
        // ids stay positive.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for(; true ; ) {
                int result = sNextGeneratedId.get();
                int newValue = result + 1;
                if(newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if(sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
