/*
 * Draws one coupon card: a background texture chosen by ruby count, text for the amount, number
 * and end date, a rotated submit label, and a 'new' badge. setCoupon fills a normal card and links
 * the coupon back to this view, so that Coupon.setUsed can grey the card. setFailCoupon and
 * setGuideCoupon build the error card and the sample card. setCouponAttr must run before
 * setHandle(hImg) or setGrey, since it picks the textures and text colors those calls use.
 */
package eldorado.mobile.wallet.coupon;

import android.graphics.Color;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.utility.UtilFunc;

public class CouponView extends View {
    public TextView tvRuby, tvNumber, tvDate, tvSend;
    public View vNew;
    public Coupon coupon;
    public int hGrey;
    public int hImg;
    public int colorNumber;
    public int colorDate;

    /**
     * Child positions are fixed pixel offsets inside the card. The badge sits at -12,-12, so it
     * overhangs the top-left corner, and it stays hidden until setNewMark(true).
     */
    public CouponView(float x, float y, int w, int h, MainController _mainController) {
        super(-1, x, y, w, h, _mainController);
        tvRuby = new TextView(237, 10, 254, 80, _mainController);
        addView(tvRuby);

        tvNumber = new TextView(237, 83, 254, 27, _mainController);
        addView(tvNumber);

        tvDate = new TextView(237, 110, 254, 17, _mainController);
        addView(tvDate);

        tvSend = new TextView(500, 52, 120, 40, _mainController);
        tvSend.setDegreeZ(90);
        addView(tvSend);

        vNew = new View("main_newicon.png", -12, -12, 74, 74, _mainController);
        vNew.setVisible(false);
        addView(vNew);
    }

    /**
     * Guide card: sets hGrey directly and greys the card, then shows the ruby range from the first
     * to the last eggProbList value; values 1 and 10, for example, give '1~10'. No coupon is
     * attached.
     */
    public void setGuideCoupon() {
        hGrey = TextureManager.handleMap.get("main_coupon1_dim.png");
        setGrey(true);
        TextBox tvGuide = new TextBox(-1, 215, 6, 300, 130, mainController);
        tvGuide.setTextColor("#4d4d4d");
        String minVal = "" + Define.eggProbList.get(0).val;
        String maxVal = "" + Define.eggProbList.get(Define.eggProbList.size() - 1).val;
        tvGuide.setText(resources.getString(R.string.coupon_guide) + "\n" + resources.getString(R.string.str_ruby) + " " + minVal + "~" + maxVal + resources.getString(R.string.str_kr_count) + " (" + resources.getString(R.string.random) + ")", 24);
        addView(tvGuide);
        setSubmitText(R.string.coupon_guide_sample);
    }

    /**
     * Error card: uses the error texture instead of hImg, but still calls setCouponAttr, so hGrey
     * and the colors match the ruby count. It does not call coupon.setCouponView.
     */
    public void setFailCoupon(Coupon coupon) {
        this.coupon = coupon;
        setCouponAttr(coupon);
        setHandle(TextureManager.handleMap.get("main_coupon_error.png"));

        String strAmount = mainController.resources.getString(R.string.str_ruby) + " " + coupon.rubyCnt + resources.getString(R.string.str_kr_count);

        tvRuby.setText(strAmount, 45);
        tvRuby.setTextColor(Color.parseColor("#ff884d"));

        setDescription(resources.getString(R.string.str_main_error_coupon_01) + coupon.rubyCnt + resources.getString(R.string.str_main_error_coupon_02),
                resources.getString(R.string.str_main_error_coupon_03));
        tvSend.setText(R.string.coupon_submit_fail, tvSend.fontSize);

    }

    /**
     * Only the detail is drawn, as a red line. Each call adds another TextView to the card.
     */
    public void setDescription(String description, String detail) {
        TextView tv = new TextView(225, 80, 280, 40, mainController);
        tv.setText(detail, 20);
        tv.setTextColor(Color.RED);
        addView(tv);

    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
        coupon.setCouponView(this);
        setCouponAttr(coupon);
        setHandle(hImg);
        String strAmount = null;
        // A nonzero bp appends '+ N BP' and shrinks the font from 45 to 28 so the longer text
        // fits.
        if (coupon.bp != 0) {
            strAmount = mainController.resources.getString(R.string.str_ruby) + " " + coupon.rubyCnt + resources.getString(R.string.str_kr_count) + " + " + coupon.bp + "BP";
            tvRuby.setText(strAmount, 28);
            tvRuby.setTextColor(Color.parseColor("#ff884d"));
        } else {
            strAmount = mainController.resources.getString(R.string.str_ruby) + " " + coupon.rubyCnt + resources.getString(R.string.str_kr_count);
            tvRuby.setText(strAmount, 45);
            tvRuby.setTextColor(Color.parseColor("#ff884d"));
        }

        tvNumber.setText(UtilFunc.appendDash(coupon.number), 20);
        tvNumber.setTextColor(colorNumber);

        tvDate.setText(coupon.endTimeText, 15);
        tvDate.setTextColor(colorDate);
        setSubmitText(R.string.coupon_submit_tv);
        // Only switches the badge on; Coupon.setUsed is what turns it off.
        if (coupon.isNew) {
            setNewMark(true);
        }

    }

    /**
     * Passing false leaves the current texture as it is.
     */
    public void setGrey(boolean bGrey) {
        if (bGrey) {
            setHandle(hGrey);
        }
    }

    public void setSubmitText(int resId) {
        tvSend.setText(resId, 24);
    }

    public void setNewMark(boolean visible) {
        vNew.setVisible(visible);
    }


    /**
     * Counts from 1 to twice the largest eggProbList value use the first card style; a largest
     * value of 50, for example, covers 1 to 100. Counts outside that range pick a style by exact
     * value. Any unlisted count leaves hImg, hGrey and the colors as the previous call set them,
     * which is 0 on a fresh view.
     */
    public void setCouponAttr(Coupon coupon) {
        int minRubyCnt = Define.eggProbList.get(0).val;
        int maxRubyCnt = Define.eggProbList.get(Define.eggProbList.size() - 1).val * 2;
        if (1 <= coupon.rubyCnt && coupon.rubyCnt <= maxRubyCnt) {
            hImg = TextureManager.handleMap.get("main_coupon1.png");
            hGrey = TextureManager.handleMap.get("main_coupon1_dim.png");
            colorNumber = Color.parseColor("#384756");
            colorDate = Color.parseColor("#697f95");

        } else {
            switch (coupon.rubyCnt) {
                case 20:
                case 40:
                    hImg = TextureManager.handleMap.get("main_coupon5.png");
                    hGrey = TextureManager.handleMap.get("main_coupon5_dim.png");
                    colorNumber = Color.parseColor("#d0370e");
                    colorDate = Color.parseColor("#df7f5b");
                    break;
                case 70:
                case 140:
                    hImg = TextureManager.handleMap.get("main_coupon2.png");
                    hGrey = TextureManager.handleMap.get("main_coupon2_dim.png");
                    colorNumber = Color.parseColor("#086819");
                    colorDate = Color.parseColor("#51995f");
                    break;
                case 150:
                case 160:
                case 300:
                case 320:
                    hImg = TextureManager.handleMap.get("main_coupon3.png");
                    hGrey = TextureManager.handleMap.get("main_coupon3_dim.png");
                    colorNumber = Color.parseColor("#ce0823");
                    colorDate = Color.parseColor("#dd6571");
                    break;
                case 350:
                case 500:
                case 700:
                case 1000:
                    hImg = TextureManager.handleMap.get("main_coupon4.png");
                    hGrey = TextureManager.handleMap.get("main_coupon4_dim.png");
                    colorNumber = Color.parseColor("#6824a3");
                    colorDate = Color.parseColor("#9b6dc1");
                    break;
                case 380:
                case 760:
                case 900:
                case 1800:
                    hImg = TextureManager.handleMap.get("main_coupon5.png");
                    hGrey = TextureManager.handleMap.get("main_coupon5_dim.png");
                    colorNumber = Color.parseColor("#d0370e");
                    colorDate = Color.parseColor("#df7f5b");
                    break;
            }
        }
    }

    public void destroy() {
        tvRuby.destroy();
        tvNumber.destroy();
        tvDate.destroy();
        tvSend.destroy();
        // The text views that setGuideCoupon and setDescription add live only in childList.
        for (int i = 0; i < childList.size(); i++) childList.get(i).destroy();
    }
}
