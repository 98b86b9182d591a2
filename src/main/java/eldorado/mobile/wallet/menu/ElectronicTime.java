/*
 * Shows a digital clock in HH:MM:SS form using digit textures. The constructor looks up the ten
 * digit handles and a dot handle, then lays out six digit views and two dot views from left to
 * right, keeping only the digits in viewArr. setTime removes the colons and sets each digit view's
 * texture from the character at the same position.
 */
package eldorado.mobile.wallet.menu;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.menu.view.View;

public class ElectronicTime extends View{

    public MainController mainController;

    public int[] numArr;
    public int dot;
    public View h01,h02,dot01,m01,m02,dot02,s01,s02;

    public View[] viewArr;

    public static final int MAX_NUM = 10;
    public static final int MAX_TIME_CNT = 6;

    public ElectronicTime(float x, float y, int width, int height, MainController mc){
        super(-1, x, y, width, height, mc);

        numArr = new int[MAX_NUM];

        for (int i = 0; i<numArr.length; i++) {
            String str = "mm_num_" + i + ".png";
            numArr[i] = TextureManager.handleMap.get(str);
        }

        dot = TextureManager.handleMap.get("mm_num_dot.png");

        // Each dot takes a twelfth of the width and two thirds of the height, and the six digits
        // share the rest. For width 240 and height 60: dotW = 20, dotH = 40, itemW = (240 - 40) /
        // 6 = 33, and dotY = 10 centres the dot.
        int dotW = (int)(width / 12f);
        int dotH = (int)((height * 4f) / 6f);

        int itemW = (width - (dotW * 2)) / MAX_TIME_CNT;

        viewArr = new View[MAX_TIME_CNT];

        float dotY = (height - dotH) / 2f;

        h01 = new View(numArr[0], 0,  0, itemW, height, mc);
        h02 = new View(numArr[0], h01.virtualRight,  0, itemW, height, mc);
        // Each dot, and the digit after it, is pulled 7 units left so it overlaps its neighbour.
        dot01 = new View(dot, h02.virtualRight - 7,  dotY, dotW, dotH, mc);
        m01 = new View(numArr[0], dot01.virtualRight - 7,  0, itemW, height, mc);
        m02 = new View(numArr[0], m01.virtualRight,  0, itemW, height, mc);
        dot02 = new View(dot, m02.virtualRight - 7,  dotY, dotW, dotH, mc);
        s01 = new View(numArr[0], dot02.virtualRight - 7,  0, itemW, height, mc);
        s02 = new View(numArr[0], s01.virtualRight,  0, itemW, height, mc);

        // viewArr holds only the digits, in display order, so index i matches the i-th character
        // once the colons are removed.
        viewArr[0] = h01;
        viewArr[1] = h02;
        viewArr[2] = m01;
        viewArr[3] = m02;
        viewArr[4] = s01;
        viewArr[5] = s02;

        addView(h01);
        addView(h02);
        addView(dot01);
        addView(m01);
        addView(m02);
        addView(dot02);
        addView(s01);
        addView(s02);
    }

    public void setTime(String time){
        if(time == null || time.isEmpty()) return;

        // For example "12:05:09" becomes "120509": arr[0] = '1' sets h01 to numArr[1], and arr[3]
        // = '5' sets m02 to numArr[5].
        time = time.replace(":", "");
        char[] arr = time.toCharArray();

        for (int i = 0; i < arr.length; i++) {
            int num = Character.getNumericValue(arr[i]);
            int handle = numArr[num];
            viewArr[i].setHandle(handle);
        }
    }
}
