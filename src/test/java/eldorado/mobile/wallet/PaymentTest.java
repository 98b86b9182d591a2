package eldorado.mobile.wallet;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.payment.MyIabHelper;
import eldorado.mobile.wallet.user.UserInfo;

import static eldorado.mobile.wallet.NotificationTest.text;
import static eldorado.mobile.wallet.menu.MainScreenTest.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying rubies and buying a pass, and the purchase rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static final String PAYMENT = "tap 580 770", FIRST_PACK = "tap 180 400", SECOND_PACK = "tap 540 400";

    /**
     * The store's answer to the purchase flow (request 2011) with an order's purchase data; the flow had left
     * the purchase in progress, as buyItem does when the store gives its buy intent.
     */
    private static void storeResult(Driver d, int result, String product, String order) throws Exception {
        d.mc().iabHelper.paymentProcessing = true;
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", new JSONObject()
                .put("productId", product).put("orderId", order).put("purchaseToken", "token-" + order).toString());
        shadowOf(d.activity).callOnActivityResult(2011, result, data);
        d.run("wait 300");
    }

    private static Coupon head(Driver d) {
        return d.mc().serverController.userInfo.couponList.get(0);
    }

    @Test
    public void buyRubies() throws Exception {
        Driver d = new Driver();
        try {
            toMain(d);
            String s = d.run(PAYMENT);
            assertTrue(s, s.startsWith("menu PaymentMenu"));
            assertTrue(s.contains("\"Ruby 1000\"") && s.contains("\"$0.99\"") && s.contains("\"Ruby 3000 + 100BP\""));
            assertFalse(s.contains("ch_event_oneplusone"));
            UserInfo u = d.mc().serverController.userInfo;
            int coupons = u.couponList.size();
            d.run(FIRST_PACK); // the store answers unpaid
            assertEquals(coupons, u.couponList.size());

            String order = "GPA.1-" + u.id;
            IInAppBillingService.Stub.addOwnedPurchase("ruby_1000", order, "token-" + order);
            d.run(FIRST_PACK); // the store holds a paid, unconsumed purchase: it is consumed and granted
            s = d.run("back");
            assertTrue(s, s.contains("\"Ruby 1000\""));
            assertEquals(coupons + 1, u.couponList.size());
            assertEquals(order, head(d).orderID);
        } finally {
            d.stop();
        }
    }

    /**
     * Only a purchase the store consumes is granted, once; every answer of the store ends the purchase in
     * progress, and while one is in progress a new one is not started.
     */
    @Test
    public void purchaseResults() throws Exception {
        Driver d = new Driver();
        try {
            toMain(d);
            d.run(PAYMENT);
            MyIabHelper iab = d.mc().iabHelper;
            UserInfo u = d.mc().serverController.userInfo;
            int coupons = u.couponList.size();
            String order = "GPA.2-" + u.id;

            d.run(FIRST_PACK);
            assertEquals("ruby_1000", iab.curItem.id);
            storeResult(d, Activity.RESULT_CANCELED, "ruby_1000", order);
            assertFalse(iab.paymentProcessing);
            storeResult(d, Activity.RESULT_OK, "ruby_1000", order); // data of an order the store does not hold
            assertEquals(coupons, u.couponList.size());
            assertFalse(iab.paymentProcessing);

            IInAppBillingService.Stub.addOwnedPurchase("ruby_1000", order, "token-" + order);
            storeResult(d, Activity.RESULT_OK, "ruby_1000", order);
            assertEquals(coupons + 1, u.couponList.size());
            assertEquals(1000, head(d).rubyCnt);
            storeResult(d, Activity.RESULT_OK, "ruby_1000", order); // consumed already
            assertEquals(coupons + 1, u.couponList.size());
            assertFalse(iab.paymentProcessing);

            IInAppBillingService.Stub.addOwnedPurchase("ruby_3000", order + "b", "token-" + order + "b");
            iab.paymentProcessing = true;
            d.run(SECOND_PACK);
            assertEquals(coupons + 1, u.couponList.size());
            assertEquals("ruby_1000", iab.curItem.id);
            iab.paymentProcessing = false;
            d.run(SECOND_PACK);
            assertEquals(coupons + 2, u.couponList.size());
            assertEquals(3000, head(d).rubyCnt);
            assertEquals(100, head(d).bp);
        } finally {
            d.stop();
        }
    }

    /** With the payment event on, the packs carry the 1+1 badge and a paid pack gives its rubies times the event value. */
    @Test
    public void paymentEventDoubles() throws Exception {
        Driver d = new Driver();
        int old = Define.eventPaymentDoubleVal;
        try {
            toMain(d);
            Define.eventPaymentDoubleVal = 2;
            String s = d.run(PAYMENT);
            assertTrue(s, s.contains("ch_event_oneplusone_eng.png"));
            String order = "GPA.3-" + d.mc().serverController.userInfo.id;
            IInAppBillingService.Stub.addOwnedPurchase("ruby_1000", order, "token-" + order);
            d.run(FIRST_PACK);
            assertEquals(2000, head(d).rubyCnt);
            assertEquals(order, head(d).orderID);
        } finally {
            Define.eventPaymentDoubleVal = old;
            d.stop();
        }
    }

    @Test
    public void buyPass() throws Exception {
        Driver d = new Driver();
        try {
            toMain(d);
            d.run("tap 49 49");
            assertTrue(d.run("tap 200 260").startsWith("menu PassMenu"));
            d.run("type edit_pass 99999");
            assertTrue(d.run("done edit_pass").contains("| pop " + text(R.string.str_no_user_title) + " |"));
            d.run("tap 610 800");
            d.run("type edit_pass 10002");
            String s = d.run("done edit_pass");
            assertTrue(s, s.contains("| pop " + text(R.string.pass_buy_title) + " |") && s.contains("pass_img_eng.png"));
            d.run("tap 610 985"); // OK: the store answers unpaid, so the ID still has no pass
            s = d.run("done edit_pass");
            assertTrue(s.contains("pass_img_eng.png"));

            String order = "GPA.4-" + d.mc().serverController.userInfo.id;
            IInAppBillingService.Stub.addOwnedPurchase("pass_30", order, "token-" + order);
            d.run("tap 610 985");
            s = d.run("done edit_pass");
            assertTrue(s, s.contains("\"" + text(R.string.pass_buy_body_no) + "\""));
        } finally {
            d.stop();
        }
    }
}
