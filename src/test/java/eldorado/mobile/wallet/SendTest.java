/*
 * Drives the coupon send flow end to end under Robolectric. Each test opens the app through
 * RouletteTest.open, then issues typed tap and type commands and searches the printed screen for
 * localized strings. After a send, the tests check where each coupon sits (couponList or usedList)
 * and what the server now reports for its number through isUsedCoupon. Tests that change static
 * settings in Define put them back in finally blocks, because those values outlive the test inside
 * the sandbox.
 */
package eldorado.mobile.wallet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.coupon.CouponView;
import eldorado.mobile.wallet.data.PlatformInfo;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.menu.MenuController;
import eldorado.mobile.wallet.menu.send.SendMenu;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.user.UserInfo;
import eldorado.mobile.wallet.utility.UtilFunc;

import static eldorado.mobile.wallet.RouletteTest.*;
import static eldorado.mobile.wallet.NotificationTest.text;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Filled in by open from the Driver's main controller; all helpers and tests read them
     * afterwards.
     */
    Driver d;
    MenuController m;
    ServerController sc;
    UserInfo u;

    void open(String failCoupons) throws Exception {
        // failCoupons passes straight through: null for a plain start, a comma-separated list such
        // as "30,40" to start with failed coupons.
        d = RouletteTest.open(failCoupons);
        m = d.mc().menuController;
        sc = d.mc().serverController;
        u = sc.userInfo;
    }

    @After
    public void stop() {
        // d stays null when open threw before the Driver was made, and then there is nothing to
        // stop.
        if (d != null) d.stop();
    }

    /** Types the id, sends, and confirms the found account; returns the screen back on main. */
    String send(String id) throws Exception {
        d.run("type edit_id " + id);
        d.run("tap 360 736");
        // The confirmation popup must be up before it is confirmed; endsWith is used because the
        // title carries text before the send title.
        assertTrue(m.curPop.curView.title.text.endsWith(text(R.string.str_send_pop_title)));
        // New toasts are printed only on the first screen after they appear, so this output is
        // kept and joined with the later screen.
        String s = d.run("tap 610 800");
        // The send completes asynchronously; frames play for up to 3 s until the main menu is
        // back.
        d.until(() -> m.curMenu == m.mainMenu, 3000);
        return s + d.screen();
    }

    /** The send-all button lies under the bottom bar: tapped left of the name there. */
    String sendAll() throws Exception {
        return d.run("tap " + (m.mainMenu.btnSendAll.getAbsX() + 20) + " " + (m.mainMenu.btnSendAll.getAbsY() + 38));
    }

    @Test
    public void sendOneCouponToAPartnerId() throws Exception {
        open(null);
        Coupon c = u.couponList.get(0);
        // Tapping a coupon card opens the send menu for that one coupon.
        tap(d, c.couponView);
        assertSame(m.sendMenu, m.curMenu);
        // The first tap opens the app list; the second picks the entry that the next assertion
        // identifies by its name.
        d.run("tap 486 412");
        d.run("tap 480 527");
        assertEquals(text(R.string.str_send_gostop), m.sendMenu.appName);
        assertTrue(d.run("tap 200 507").contains(text(R.string.send_help_des_02)));
        d.run("tap 610 800");
        assertTrue(send("20002").contains("toast \"" + text(R.string.str_send_complete)));
        // After a completed send, the coupon is marked used, moves from couponList to usedList,
        // the server lists its number as used, and the typed ID is stored under pathTV_ID.
        assertTrue(c.isUsed());
        assertFalse(u.couponList.contains(c));
        assertTrue(u.usedList.contains(c));
        assertArrayEquals(new String[]{c.number}, sc.isUsedCoupon(c.number));
        assertEquals("20002", d.mc().fileHandler.loadValue(FileHandler.pathTV_ID));
    }

    @Test
    public void sendChecksRefuseInOrder() throws Exception {
        open(null);
        Coupon c = u.couponList.get(0);
        tap(d, c.couponView);
        SendMenu s = m.sendMenu;
        int max = Define.sendMax;
        // With a limit of 0 the count check refuses first, and its message has $n replaced by 0;
        // the finally block restores the limit.
        Define.sendMax = 0;
        try {
            assertTrue(d.run("tap 360 736").contains(text(R.string.send_cnt_limit).replace("$n", "0")));
        } finally {
            Define.sendMax = max;
        }
        // With no app chosen, the app-name check refuses next and opens the app list.
        s.appName = null;
        assertTrue(d.run("tap 360 736").contains(text(R.string.str_select_app_name)));
        assertTrue(s.appMenu.visible);
        // closing the list, by back or by a tap beside it, gives the ID field back
        assertTrue(d.run("back").contains("edit edit_id"));
        d.run("tap 486 412");
        assertTrue(d.run("tap 360 1000").contains("edit edit_id"));
        d.run("tap 486 412");
        d.run("tap 480 437");
        assertEquals(text(R.string.str_send_eldorado), s.appName);
        // An ID of only a space counts as empty.
        d.run("type edit_id  ");
        assertTrue(d.run("tap 360 736").contains(text(R.string.send_empty_id)));
        d.run("type edit_id 99999");
        assertTrue(d.run("tap 360 736").contains("pop " + text(R.string.str_no_user_title)));
        d.run("tap 610 800");
        // This ID gets the block popup, and OK on that popup finishes the activity.
        d.run("type edit_id 6666 66");
        assertTrue(d.run("tap 360 736").contains("pop " + text(R.string.str_block_title)));
        assertTrue(d.run("tap 610 800").contains("[activity finishing]"));
        // None of the refused attempts reached the server, so it has no record of the number.
        assertNull(sc.isUsedCoupon(c.number));
    }

    @Test
    public void couponUsedElsewhereIsDroppedNotSent() throws Exception {
        open(null);
        Coupon c = u.couponList.get(0);
        // The twin is rebuilt from the coupon's string form, so the server records the same number
        // as used by another account.
        Coupon twin = new Coupon(c.toString(), d.mc());
        sc.usedCoupon(twin, "10001", Define.platformUrlsEl.get(0), text(R.string.str_send_eldorado));
        // These steps undo usedCoupon's local effect, so the app still holds the coupon as unused.
        u.usedList.remove(twin);
        u.couponList.add(c);
        m.mainMenu.onValidCouponDate(c);
        d.play(200);
        // The server rejects the number: the coupon leaves couponList but is not marked used and
        // is not added to usedList.
        assertTrue(send("10002").contains(text(R.string.str_send_error)));
        assertFalse(u.couponList.contains(c));
        assertFalse(c.isUsed());
        assertTrue(u.usedList.isEmpty());
    }

    @Test
    public void sendAllCouponsAtOnce() throws Exception {
        open(null);
        // A second coupon from the server makes send-all carry two numbers, joined with a comma in
        // list order.
        sc.getCoupon(new Coupon(20, d.mc()));
        assertEquals(2, u.couponList.size());
        String nums = u.couponList.get(0).number + "," + u.couponList.get(1).number;
        // The send title shows $r replaced by 70 for these two coupons.
        assertTrue(sendAll().contains(text(R.string.str_send_title).replace("$r", "70")));
        assertEquals(nums, m.sendMenu.couponNums);
        d.run("tap 486 412");
        d.run("tap 480 617");
        assertTrue(send("30001").contains(text(R.string.str_send_complete)));
        assertTrue(u.couponList.isEmpty());
        assertEquals(2, u.usedList.size());
        // A single send records both numbers at the server.
        assertEquals(2, sc.isUsedCoupon(nums).length);
    }

    /** A send that fails at the partner, after the account was found, keeps the coupons unused for another try. */
    @Test
    public void failedSendKeepsTheCoupons() throws Exception {
        open(null);
        sc.getCoupon(new Coupon(20, d.mc()));
        String nums = u.couponList.get(0).number + "," + u.couponList.get(1).number;
        // The first attempt sends one coupon from its card; the second sends all of them. Neither
        // failure may move or record any coupon.
        tap(d, u.couponList.get(0).couponView);
        sendToUnreachablePartner();
        assertEquals(2, u.couponList.size());
        sendAll();
        sendToUnreachablePartner();
        assertEquals(2, u.couponList.size());
        assertTrue(u.usedList.isEmpty());
        assertNull(sc.isUsedCoupon(nums));
    }

    /** Eldorado's account 10002 is found, then the partner goes out of reach before the send is confirmed. */
    void sendToUnreachablePartner() throws Exception {
        d.run("tap 486 412");
        d.run("tap 480 437");
        d.run("type edit_id 10002");
        // The account lookup still goes to the live URLs; only the confirming send meets the dead
        // ones.
        d.run("tap 360 736");
        List<String> urls = new ArrayList<>();
        // Every platform's db URL is replaced by a port nothing listens on, and the originals are
        // saved in list order.
        for (PlatformInfo p : Define.platformUrlsEl) {
            urls.add(p.dbUrl);
            p.dbUrl = Driver.deadUrl();
        }
        try {
            String s = d.run("tap 610 800");
            d.until(() -> m.curMenu == m.mainMenu, 3000);
            assertTrue(s, (s + d.screen()).contains(text(R.string.str_send_error)));
        } finally {
            // The URLs are restored by index, which relies on platformUrlsEl keeping its order.
            for (int i = 0; i < urls.size(); i++) Define.platformUrlsEl.get(i).dbUrl = urls.get(i);
        }
    }

    @Test
    public void reissueFailedCoupon() throws Exception {
        open("30,40");
        CouponView card = null;
        // card stays null if no failed coupon with 30 rubies was seeded.
        for (CouponView v : m.mainMenu.couponViewList)
            if (v.coupon != null && v.coupon.isFailed() && v.coupon.rubyCnt == 30) card = v;
        tap(d, card);
        assertTrue(d.screen().contains("pop " + text(R.string.str_main_reissue_title)));
        // Confirming the reissue turns the coupon normal with a number, and only the "40" entry is
        // left in the fail file.
        d.run("tap 610 800");
        Coupon c = u.couponList.get(0);
        assertEquals(30, c.rubyCnt);
        assertTrue(c.isNormal());
        assertNotNull(c.number);
        assertEquals("40", d.mc().fileHandler.loadValue(FileHandler.pathCoupon));
        for (CouponView v : m.mainMenu.couponViewList)
            assertFalse(v.coupon != null && v.coupon.isFailed() && v.coupon.rubyCnt == 30);
    }

    @Test
    public void failCouponFileKeepsOneEntryPerUnclaimedCoupon() throws Exception {
        open(null);
        MainController mc = d.mc();
        FileHandler f = mc.fileHandler;
        // saveFailCoupon appends even a duplicate: "12,34,12".
        mc.saveFailCoupon("12");
        mc.saveFailCoupon("34");
        mc.saveFailCoupon("12");
        assertEquals("12,34,12", f.loadValue(FileHandler.pathCoupon));
        // removeFailCoupon drops only the first match: removing 12 from "12,34,12" leaves "34,12".
        // A value that is absent (99) changes nothing.
        mc.removeFailCoupon(12);
        assertEquals("34,12", f.loadValue(FileHandler.pathCoupon));
        mc.removeFailCoupon(99);
        assertEquals("34,12", f.loadValue(FileHandler.pathCoupon));
        mc.removeFailCoupon(34);
        mc.removeFailCoupon(12);
        assertEquals("", f.loadValue(FileHandler.pathCoupon));

        String url = Define.serverUrl;
        // With the server unreachable, the coupon it could not give is saved once as "25". A
        // failed reissue of that coupon adds no second entry, and the list keeps one coupon.
        Define.serverUrl = Driver.deadUrl();
        Coupon failed = new Coupon(25, mc);
        try {
            // a coupon the server could not give is kept once, and a failed reissue adds no copy
            sc.getCoupon(new Coupon(25, mc));
            assertEquals("25", f.loadValue(FileHandler.pathCoupon));
            failed.setFail();
            sc.getCoupon(failed);
            assertEquals("25", f.loadValue(FileHandler.pathCoupon));
            assertEquals(1, u.couponList.size());
        } finally {
            Define.serverUrl = url;
        }
        // Once the URL is back, the reissue succeeds: the file entry is cleared, and the same
        // object becomes normal at the head of the list.
        sc.getCoupon(failed);
        assertEquals("", f.loadValue(FileHandler.pathCoupon));
        assertSame(failed, u.couponList.get(0));
        assertTrue(failed.isNormal());
    }

    @Test
    public void expiredCouponIsDetectedAtSendAndDeleted() throws Exception {
        open(null);
        sc.getCoupon(new Coupon(20, d.mc()));
        Coupon c = u.couponList.get(1);
        // setEndTimeText refreshes the shown end date from the new endTime.
        c.endTime = "2020-01-01 00:00:00";
        c.setEndTimeText();
        // checkExpiration is true on the end day and on later days, and false on the day before.
        assertTrue(c.checkExpiration("2020-01-01"));
        assertTrue(c.checkExpiration("2020-01-02"));
        assertFalse(c.checkExpiration("2019-12-31"));

        // Send-all is refused while any coupon is expired, and the main menu stays.
        assertTrue(sendAll().contains(text(R.string.str_main_have_expiration)));
        assertSame(m.mainMenu, m.curMenu);
        // Tapping the expired card reports the invalid date and opens the expiration popup.
        // Confirming it deletes the coupon without showing its dashed number.
        String s = tap(d, c.couponView);
        assertTrue(s.contains(text(R.string.coupon_invalid_date)));
        assertTrue(s.contains("pop " + text(R.string.str_main_expiration_title)));
        assertTrue(c.isExpiration());
        assertFalse(d.run("tap 610 800").contains(UtilFunc.appendDash(c.number)));
        assertFalse(u.couponList.contains(c));
        assertEquals(1, u.couponList.size());
    }
}
