/*
 * Models one ruby coupon: its number, type, ruby count, validity window, bonus points and a state
 * of normal, failed, used or expired. A coupon is rebuilt from, and written back to, a
 * '::'-separated string. The end time is turned into display text and into an integer date used
 * for expiry checks. Display strings come from mainController's resources, and setUsed needs a
 * CouponView to be attached first.
 */
package eldorado.mobile.wallet.coupon;

import android.content.Context;
import android.content.res.Resources;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.payment.PaymentDesign;

public class Coupon {
    public static final int STATE_NON = -1, STATE_NORMAL = 0, STATE_FAIL = 1, STATE_USED = 2, STATE_EXPIRATION = 3;
    public Context context;
    public Egg egg;
    public String startTime, endTime;
    public int state = STATE_NON;
    public boolean bPromotion = false;
    public String type;
    public String number;
    public Boolean isNew = false;
    public CouponView couponView;
    public MainController mainController;

    public String usedTime;

    public String orderID;
    public PaymentDesign paymentDesign;
    public String token;
    public int bp;
    public String endTimeText;
    public int endDate;
    public int rubyCnt;

    /**
     * Builds a coupon with only a ruby count. state stays STATE_NON, and endDate stays 0 because
     * setEndTimeText is not called.
     */
    public Coupon(int ruby, MainController _mainController) {
        mainController = _mainController;
        state = STATE_NON;
        this.rubyCnt = ruby;
    }

    /**
     * Parses number::type::ruby::start::end[::bp], the format that toString writes. A null string
     * leaves every field at its default. Fewer than five fields, or a non-numeric ruby count,
     * makes this throw.
     */
    public Coupon(String str, MainController _mainController) {
        mainController = _mainController;
        if (str == null)
            return;
        String fields[] = str.split("::");
        this.number = fields[0];
        this.type = fields[1];
        this.rubyCnt = Integer.valueOf(fields[2]);
        this.startTime = fields[3];
        this.endTime = fields[4];
        if (fields.length > 5)
            this.bp = Integer.valueOf(fields[5]);
        setEndTimeText();
        state = STATE_NORMAL;
    }

    public void setContext(Context _context) {
        context = _context;
    }

    /**
     * Dashes are stripped, so a 'YYYY-MM-DD' string becomes an integer that orders like the date.
     * The test is <=, so a coupon already counts as expired on its end day.
     */
    public boolean checkExpiration(String today) {
        today = today.replace("-", "");
        int todayDate = Integer.valueOf(today);
        if (endDate <= todayDate) {
            return true;
        }
        return false;
    }

    public void setRuby(int ruby) {
        rubyCnt = ruby;
    }

    public void setPaymentDesign(PaymentDesign paymentDesign, String token, String orderID) {
        this.paymentDesign = paymentDesign;
        this.token = token;
        bp = paymentDesign.bp;
        this.orderID = orderID;
    }

    public boolean isPaymentCoupon() {
        // A coupon counts as a payment coupon once its ruby count reaches the dst of the first
        // in-app list entry.
        if (rubyCnt >= Define.inAppList.get(0).dst)
            return true;
        else
            return false;
    }

    public void setFail() {
        state = STATE_FAIL;
    }

    public void setEgg(Egg egg) {
        this.egg = egg;
    }

    public boolean isEggCoupon() {
        if (egg != null)
            return true;
        else
            return false;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean equals(Object obj) {
        // The argument is cast to Coupon and compared by coupon number alone.
        Coupon other = (Coupon) obj;
        return other.number.equals(number);
    }

    public void setEndTimeText() {
        if (endTime != null) {
            Resources res = mainController.resources;

            this.endTimeText = res.getString(R.string.str_coupon_validity) + parseDate(endTime) + " " + res.getString(R.string.str_coupon_validity_end);
            // Only the date part before the space is kept, with its dashes removed; that becomes
            // endDate for checkExpiration.
            String arr[] = endTime.replace("-", "").split(" ");
            endDate = Integer.valueOf(arr[0]);
        }
    }

    public boolean isFailed() {
        if (state == STATE_FAIL)
            return true;
        else
            return false;
    }

    public boolean isNormal() {
        if (state == STATE_NORMAL)
            return true;
        else
            return false;
    }

    public void setUsedTime(String usedTime) {
        Resources res = mainController.resources;
        this.usedTime = res.getString(R.string.str_coupon_used_date) + parseDate(usedTime) + " " + res.getString(R.string.str_coupon_used);
    }

    /**
     * Takes the date part before the first space and splits it on '-'. When Define.isVN() holds,
     * the three parts are joined with dots; otherwise localized year, month and day suffixes are
     * appended. Null or empty input returns null.
     */
    public String parseDate(String date) {
        Resources res = mainController.resources;
        if (date == null || date.isEmpty())
            return null;
        String arr[] = date.split(" ");
        arr = arr[0].split("-");
        String result = null;
        if (Define.isVN()) {
            result = arr[0] + "." + arr[1] + "." + arr[2];
        } else {
            result = arr[0] + res.getString(R.string.str_date_year) + " " + arr[1] + res.getString(R.string.str_date_month) + " " + arr[2] + res.getString(R.string.str_date_day);
        }
        return result;

    }

    public String toString() {
        // bp is always written, so a string from here yields six fields when read back by the
        // String constructor.
        String result = number + "::" + type + "::" + rubyCnt + "::" + startTime + "::" + endTime + "::" + bp;
        return result;
    }

    public void setCouponView(CouponView couponView) {
        this.couponView = couponView;
    }

    /**
     * couponView must already be attached through setCouponView, which CouponView.setCoupon does.
     */
    public void setUsed() {
        state = STATE_USED;
        couponView.setGrey(true);
        couponView.setSubmitText(R.string.coupon_submit_used);
        couponView.setNewMark(false);
    }

    public boolean isUsed() {
        if (state == STATE_USED)
            return true;
        else
            return false;
    }

    public void setExpiration() {
        state = STATE_EXPIRATION;
    }

    public boolean isExpiration() {
        if (state == STATE_EXPIRATION)
            return true;
        else
            return false;
    }
}
