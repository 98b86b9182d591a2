/*
 * Holds the start and end values of a timed scale, move and rotation on one View, along with
 * repeat settings and a listener. Subclasses fill the source and destination fields in setData.
 * init then stamps the start time, derives the deltas and notifies the listener, so setData has to
 * run before init.
 */
package eldorado.mobile.wallet.animation;

import eldorado.mobile.wallet.menu.view.View;

import java.util.HashMap;

public abstract class Animation {
    public static final int ANI_MODE_NON = 0;
    public static final int ANI_MODE_REVERSE = 1;
    public static final int ANI_MODE_INFINITY = 2;
    public float degreeZ, disScale, disX, disY;
    public float srcScale, dstScale, srcX, dstX, srcY, dstY;
    public float oriX, oriY, oriScale;
    public View view;
    public int repeatMode = ANI_MODE_NON;
    public long startTime = -1, endTime = -1;
    public Boolean bReverse = false;
    public int repeatCnt = 0;
    public long duration;
    public HashMap<String, Object> hashMap = new HashMap<String, Object>();
    public AniListener aniListener;

    public Animation() {
    }

    public void init() {
        //시작 시간 설정
        setStartTime();
        // Deltas come from the current src and dst values. For example, scale 0.1 to 1.01 gives
        // disScale 0.91. Fields a subclass leaves unset stay 0, so their deltas are 0.
        disScale = dstScale - srcScale;
        disX = dstX - srcX;
        disY = dstY - srcY;
        if (aniListener != null)
            aniListener.onAnimationStart(this);
    }

    public void end() {
        if (aniListener != null)
            aniListener.onAnimationEnd(this);
    }

    public void initTime() {
        startTime = -1;
        endTime = 0;
    }

    public void setAniListener(AniListener listener) {
        this.aniListener = listener;
    }

    public void setStartTime() {
        startTime = System.currentTimeMillis();
        endTime = startTime + duration;
    }

    /**
     * Records the view's position and scale at the moment of attaching, in the ori fields.
     */
    public void setView(View view) {
        this.view = view;
        oriX = view.x;
        oriY = view.y;
        oriScale = view.scale;
    }

    /**
     * Swaps source and destination and negates degreeZ so that the next run plays backwards. Like
     * initTime, it resets startTime to -1 and endTime to 0, and it lowers repeatCnt by one on each
     * reversal.
     */
    public void reverse() {
        startTime = -1;
        endTime = 0;
        float temp;
        temp = dstScale;
        dstScale = srcScale;
        srcScale = temp;
        temp = dstX;
        dstX = srcX;
        srcX = temp;
        temp = dstY;
        dstY = srcY;
        srcY = temp;
        degreeZ = -degreeZ;
        repeatCnt--;
    }

    public void putTag(String key, Object data) {
        hashMap.put(key, data);
    }

    public Object getTag(String key) {
        return hashMap.get(key);
    }

    public abstract void setData();
}
