/*
 * Draws the roulette wheel with its pointer, dim overlay, countdown timer and touch hint, and runs
 * the spin. A create*Reward method picks the target segment and sets the start angle and speed;
 * start then arms the spin with the coupon to deliver. Each update call adds the speed to the
 * angle and lowers it by resistance. When the speed runs out, stop hands the design and coupon to
 * RouletteMenu.onReward. Every spin starts at the same speed and slows the same way, so the total
 * turn is fixed and the start angle alone decides where the wheel halts.
 */
package eldorado.mobile.wallet.menu.roulette;

import android.util.Log;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.menu.ElectronicTime;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;

public class RouletteView extends View {

    public static final float ROTATE_SPEED = 29.3f;

    public boolean bStart;
    public float degree;
    /**
     * Reset to ROTATE_SPEED by every reward pick; update lowers it by resistance on each call.
     */
    public float degreeSpeed = ROTATE_SPEED;
    public float resistance = 0.3f;
    public View vBoard;
    public View vArrow;
    public View dim;
    public TextView vTouchDes;
    public RouletteMenu rouletteMenu;
    public Coupon newCoupon;
    public ElectronicTime eTimer;

    public RouletteDesign.RouletteItem rewardItem;

    public ArrayList<RouletteDesign.RouletteItem> itemList;
    public RouletteDesign design;
    /**
     * Angle range of the chosen segment, copied from rewardItem by the reward pick.
     */
    public int targetStart;
    public int targetEnd;
    //===========================================================================
    public RouletteView(float x, float y, int width, int height, MainController controller) {
        //===========================================================================
        super("ro_roulette_bigbg.png", x, y, width, height, controller);

        // Kept so stop can report the result; it reads the menu controller's rouletteMenu field
        // once, at construction.
        rouletteMenu = controller.menuController.rouletteMenu;

        String conHandle;
        if(Define.isKR()) {
            conHandle = "ro_roulette_bigcon.png";
        }else{
            conHandle = "ro_roulette_bigcon_eng.png";
        }

        vBoard = new View(conHandle, 0, 0, width, height, controller);
        addView(vBoard);

        // The 41-wide pointer sits on the top edge, shifted 20 left of centre so it straddles the
        // middle.
        vArrow = new View("ro_roulette_bigpin2.png", width / 2 - 20f, 0, 41, 61, controller);
        vArrow.setVisible(false);
        addView(vArrow);

        // The dim covers the wheel with a 10-pixel margin on every side.
        dim = new View("roulette_dim.png", -10f, -10f, width + 20, height + 20, controller);
        dim.setVisible(false);
        addView(dim);

        createElectronicTime();

        int vtdHandle = TextureManager.handleMap.get("mm_touchinfo.png");
        float vtdWidth = 530f;
        float vtdHeight = 72f;
        vTouchDes = new TextView(vtdHandle, -50, 265f, (int)vtdWidth, (int)vtdHeight, controller);
        vTouchDes.setTextColor("#6efff3");
        vTouchDes.setText(R.string.roulette_touch_guide, 30);
        vTouchDes.setVisible(false);
        addView(vTouchDes);

    }

    //===========================================================================
    public void createElectronicTime(){
    //===========================================================================
        float wh = 60;
        eTimer = new ElectronicTime(45 - 2f, 200, virtualWidth - 60, (int)wh, mainController);
        eTimer.setVisible(false);
        addView(eTimer);
    }

    //===========================================================================
    public void setRemain(String remain){
    //===========================================================================

        eTimer.setTime(remain);
        eTimer.setVisible(true);

    }

    //===========================================================================
    public void setEnable(boolean b){
    //===========================================================================
        vTouchDes.setVisible(b);
        // When enabled, only the touch hint shows; when disabled, the dim overlay and the
        // countdown show instead.
        dim.setVisible(!b);

        eTimer.setVisible(!b);
    }


    //===========================================================================
    public void setDesign(RouletteDesign design){
    //===========================================================================
        this.design = design;

        // The list is shared with the design, not copied, and the reward picks index into it.
        itemList = design.itemList;

        boolean event = design.event;
        // Event designs swap the board art for an alternate texture, still chosen by locale; a
        // non-event design leaves the current board art in place.
        if (event) {

            String conHandle;
            if(Define.isKR()) {
                conHandle = "ro_roulette_bigcon2.png";
            }else{
                conHandle = "ro_roulette_bigcon_eng2.png";
            }

            vBoard.setHandle(conHandle);
        }

    }

    //===========================================================================
    public void start(Coupon coupon){
    //===========================================================================
        vBoard.setDegreeZ(0, vBoard.centerX, vBoard.centerY);
        // rewardItem must already be set by a reward pick, because it is read here for the log.
        Log.i(TAG, "rewardItem" + rewardItem.title);
        bStart = true;
        newCoupon = coupon;
    }

    //===========================================================================
    public RouletteDesign.RouletteItem createFirstReward(){
    //===========================================================================
        newCoupon = null;

        // Picks one ruby amount from Define.rouletteFirstReward, then the segment paying exactly
        // that amount. If no segment matches, the loop ends with rewardItem on the last segment.
        int randCnt = Define.rouletteFirstReward.size();
        int r = UtilFunc.getRandom(0, randCnt - 1);
        int reward = Define.rouletteFirstReward.get(r);

        rewardItem = null;
        for(int i=0; i<itemList.size(); ++i){
            rewardItem = itemList.get(i);
            if(rewardItem.ruby == reward){
                break;
            }
        }

        // A spin always adds about 1445.5 degrees: speeds 29.3, 29.0 and so on down to 0.2 make 98
        // steps averaging 14.75, which is four turns plus about 5.5. Starting 5 below a random
        // point at least 5 inside the segment, the board stops about 0.5 past that point.
        int range = 5;
        targetStart = rewardItem.startDegree;
        targetEnd = rewardItem.endDegree;
        degree = UtilFunc.getRandom(targetStart + range, targetEnd - range) - range;
        degreeSpeed = ROTATE_SPEED;
        return rewardItem;
    }

    //===========================================================================
    public RouletteDesign.RouletteItem createBlankReward(){
    //===========================================================================
        newCoupon = null;

        // Same as the first-spin pick, except the ruby amount comes from
        // Define.rouletteBlankInfo.randList.
        int randCnt = Define.rouletteBlankInfo.randList.size();
        int r = UtilFunc.getRandom(0, randCnt - 1);
        int reward = Define.rouletteBlankInfo.randList.get(r);

        rewardItem = null;
        for(int i=0; i<itemList.size(); ++i){

            rewardItem = itemList.get(i);
            if(rewardItem.ruby == reward){
                break;
            }
        }

        int range = 5;
        targetStart = rewardItem.startDegree;
        targetEnd = rewardItem.endDegree;
        degree = UtilFunc.getRandom(targetStart + range, targetEnd - range) - range;
        degreeSpeed = ROTATE_SPEED;
        return rewardItem;

    }

    //===========================================================================
    public RouletteDesign.RouletteItem createRewardItem(){
    //===========================================================================
        newCoupon = null;

        // Weighted draw over exactly the first six segments: each prob times 10, truncated,
        // extends a running bucket. Example: probs 50, 30, 10, 5, 3 and 2 give bounds 500, 800,
        // 900, 950, 980 and 1000, so randVal 820 falls in (800, 900] and picks the third segment.
        int start = 0;
        int end = 1000;

        int randVal = UtilFunc.getRandom(start, end);
        Log.i(TAG, "start randVal : " + randVal);

        int start1 = 0;
        int end1 = (int) (itemList.get(0).prob * 10) + start1;

        int start2 = end1;
        int end2 = (int) (itemList.get(1).prob * 10) + start2;

        int start3 = end2;
        int end3 = (int) (itemList.get(2).prob * 10) + start3;

        int start4 = end3;
        int end4 = (int) (itemList.get(3).prob * 10) + start4;

        int start5 = end4;
        int end5 = (int) (itemList.get(4).prob * 10) + start5;

        int start6 = end5;
        int end6 = (int) (itemList.get(5).prob * 10) + start6;

        // Only the first bucket includes its lower bound. If randVal is above end6, no branch
        // matches, and rewardItem and the targets keep their values from the previous pick.
        if (0 <= randVal && randVal <= end1) {
            targetStart = itemList.get(0).startDegree;
            targetEnd = itemList.get(0).endDegree;
            rewardItem = itemList.get(0);

        } else if (start2 < randVal && randVal <= end2) {
            targetStart = itemList.get(1).startDegree;
            targetEnd = itemList.get(1).endDegree;
            rewardItem = itemList.get(1);

        } else if (start3 < randVal && randVal <= end3) {
            targetStart = itemList.get(2).startDegree;
            targetEnd = itemList.get(2).endDegree;
            rewardItem = itemList.get(2);

        } else if (start4 < randVal && randVal <= end4) {
            targetStart = itemList.get(3).startDegree;
            targetEnd = itemList.get(3).endDegree;
            rewardItem = itemList.get(3);

        } else if (start5 < randVal && randVal <= end5) {
            targetStart = itemList.get(4).startDegree;
            targetEnd = itemList.get(4).endDegree;
            rewardItem = itemList.get(4);

        } else if (start6 < randVal && randVal <= end6) {
            targetStart = itemList.get(5).startDegree;
            targetEnd = itemList.get(5).endDegree;
            rewardItem = itemList.get(5);
        }

        Log.i(TAG, "targetStart:" + targetStart + " , targetEnd:" + targetEnd);
        int range = 5;
        // Uses the same start-angle offset as the other picks, so the fixed spin distance ends
        // inside the chosen segment.
        degree = UtilFunc.getRandom(targetStart + range, targetEnd - range) - range;
        degreeSpeed = ROTATE_SPEED;
        return rewardItem;
    }

    //===========================================================================
    @Override
    public void update() {
        //===========================================================================
        if(bStart){
            // Speed drops by 0.3 per call from 29.3. On the first call where it is no longer
            // positive, stop runs instead of turning, and the unchanged angle is still applied.
            if(degreeSpeed > 0){
                degree += degreeSpeed;
                degreeSpeed -= resistance;
            }else{
                stop();
            }
            vBoard.setDegreeZ(degree, vBoard.centerX, vBoard.centerY);
        }
    }

    //===========================================================================
    public void stop(){
    //===========================================================================
        rouletteMenu.onReward(design, newCoupon);
        newCoupon = null;
        bStart = false;

    }
}
