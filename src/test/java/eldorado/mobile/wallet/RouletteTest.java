/*
 * Robolectric tests of the roulette. They cover the first spin after an ad, the blank counter that
 * forces a win at its limit, how a draw maps a roll to an item's angle range, and the cooldown
 * counted from the last spin the server keeps. Each test opens a new device at the main screen
 * with open, and the @After method stops the driver stored in d. Static settings in Define and the
 * default TimeZone are changed inside try blocks and put back in finally.
 */
package eldorado.mobile.wallet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.menu.MenuController;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.main.MainMenu;
import eldorado.mobile.wallet.menu.roulette.RouletteDesign;
import eldorado.mobile.wallet.menu.roulette.RouletteMenu;
import eldorado.mobile.wallet.menu.roulette.RouletteView;
import eldorado.mobile.wallet.utility.UtilFunc;

import static eldorado.mobile.wallet.NotificationTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouletteTest {
    Driver d;

    /** A new device (so a new user with its promotion coupon), started up to the main screen without popups. */
    static Driver open() throws Exception {
        return open(null);
    }

    /** failCoupons: fail_coupon.dat as it is before the main screen is built. */
    static Driver open(String failCoupons) throws Exception {
        Driver.newDevice();
        Driver d = new Driver();
        d.settleMs = 100;
        d.start();
        MenuController m = d.mc().menuController;
        // The first popup is the permission request; its OK leads to the system request.
        d.until(() -> m.curPop != null, 5000);
        d.run("tap 610 800");
        d.until(() -> shadowOf(d.activity).getLastRequestedPermission() != null, 3000);
        // Written between the popup's OK and the grant, so the file is in place before the main
        // screen is built.
        if (failCoupons != null) d.mc().fileHandler.saveValue(FileHandler.pathCoupon, failCoupons);
        d.run("permission grant");
        // The main screen counts as ready once the new user has exactly one coupon; the loop then
        // closes each remaining popup with OK.
        d.until(() -> m.curMenu == m.mainMenu && d.mc().serverController.userInfo.couponList.size() == 1, 5000);
        while (m.curPop != null) d.run("tap 610 800");
        return d;
    }

    static String tap(Driver d, eldorado.mobile.wallet.menu.view.View v) throws Exception {
        // Taps the view's centre in absolute coordinates; a view at 100,200 that is 80 by 40 gets
        // "tap 140 220".
        return d.run("tap " + (v.getAbsX() + v.width / 2) + " " + (v.getAbsY() + v.height / 2));
    }

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    @Test
    public void spinAfterAdGivesCouponThenCooldown() throws Exception {
        d = open();
        MenuController m = d.mc().menuController;
        // isFirstRoulette is true for a new user, so the roulette first asks to watch an ad.
        assertTrue(m.mainMenu.isFirstRoulette);
        d.run("tap 526 333");
        // The dump escapes line breaks, so the ad text's newlines are escaped before the search.
        assertTrue(d.screen().contains(text(R.string.roulette_ad).replace("\n", "\\n")));
        d.run("tap 610 800");
        d.until(() -> m.curMenu == m.rouletteMenu, 3000);
        d.run("tap 360 900");
        d.until(() -> m.rouletteMenu.btnOk.visible, 8000);
        Coupon c = d.mc().serverController.userInfo.couponList.get(0);
        // The first spin pays the fixed amount rouletteFirstReward[0] rather than a drawn item.
        assertEquals(Define.rouletteFirstReward.get(0).intValue(), c.rubyCnt);
        assertTrue(d.screen().contains(UtilFunc.appendDash(c.number)));
        // The same button returns to the main screen, where the roulette is dimmed for its
        // cooldown and the user now has a second coupon.
        d.run("tap 360 900");
        assertSame(m.mainMenu, m.curMenu);
        assertEquals(2, d.mc().serverController.userInfo.couponList.size());
        assertTrue(m.mainMenu.vRoulette.dim.visible);
        assertTrue(d.screen().contains("roulette_dim.png"));
    }

    @Test
    public void blankCountsTowardGuaranteedWin() throws Exception {
        d = open();
        MenuController m = d.mc().menuController;
        FileHandler f = d.mc().fileHandler;
        MenuParam p = new MenuParam();
        // isFirstRoulette false selects a normal spin, the kind that counts blanks.
        p.put("isFirstRoulette", false);
        m.startMenu(m.mainMenu, m.rouletteMenu, p);
        d.play(300);
        RouletteMenu r = m.rouletteMenu;
        int limit = Define.rouletteBlankInfo.blankLimit;
        // One below the limit; a reward with no item raises the counter to the limit and stores it
        // in the blank file.
        r.blankCnt = limit - 1;
        r.onReward(r.rouletteView.design, null);
        assertEquals(limit, r.blankCnt);
        assertEquals("" + limit, f.loadValue(FileHandler.PATH_ROULETTE_BLANK));
        assertTrue(r.btnOk.visible);

        // a new visit reads the counter back; at the limit the spin must win
        d.run("back");
        assertSame(m.mainMenu, m.curMenu);
        // Zeroing the in-memory counter means the value seen after reopening can only come from
        // the file.
        r.blankCnt = 0;
        m.startMenu(m.mainMenu, m.rouletteMenu, p);
        d.play(300);
        assertEquals(limit, r.blankCnt);
        assertFalse(r.isFirstRoulette);
        d.run("tap 360 900");
        d.until(() -> r.btnOk.visible, 8000);
        assertEquals(2, d.mc().serverController.userInfo.couponList.size());
        // At the limit the spin gives a guaranteed win whose ruby amount is taken from randList,
        // and the stored counter returns to 0.
        assertTrue(Define.rouletteBlankInfo.randList.contains((int) r.rouletteView.rewardItem.ruby));
        assertEquals("0", f.loadValue(FileHandler.PATH_ROULETTE_BLANK));
    }

    @Test
    public void drawPicksTheItemWhoseRangeHoldsTheRoll() throws Exception {
        d = open();
        RouletteView v = d.mc().menuController.mainMenu.vRoulette;
        // For each k only item k has probability 100; item i spans i*60 to i*60+60 degrees and
        // pays i*10 rubies.
        for (int k : new int[]{0, 3, 5}) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < 6; i++)
                items.append(i == 0 ? "" : ",").append("{\"start\":").append(i * 60).append(",\"end\":").append(i * 60 + 60)
                        .append(",\"ruby\":").append(i * 10).append(",\"gold\":0,\"ticket\":0,\"title\":\"t\",\"prob\":")
                        .append(i == k ? 100 : 0).append('}');
            v.setDesign(new RouletteDesign(new JSONObject("{\"idx\":1,\"title\":\"t\",\"gold\":0,\"ruby\":0,\"delay\":0,"
                    + "\"payType\":\"free\",\"event\":false,\"items\":[" + items + "]}")));
            // a roll of 0 (1 in 1001) is held by item 0's range [0, 0] even at probability 0: rare, never more
            int zeros = 0;
            for (int n = 0; n < 40; n++) {
                RouletteDesign.RouletteItem it = v.createRewardItem();
                int at = it == v.itemList.get(0) ? 0 : k;
                if (at != k) zeros++;
                assertSame(v.itemList.get(at), it);
                // The wheel stops no more than 50 degrees past the start of the winning item's
                // range.
                assertTrue(v.degree >= at * 60 && v.degree <= at * 60 + 50);
            }
            // More than 2 of 40 draws on item 0 would exceed what the rare zero roll explains.
            assertTrue(zeros <= 2);
        }
        // the guaranteed win is an amount drawn from randList
        ArrayList<Integer> amounts = Define.rouletteBlankInfo.randList;
        // With a single amount in randList the guaranteed win must be exactly 30.
        Define.rouletteBlankInfo.randList = new ArrayList<>(Collections.singletonList(30));
        try {
            assertEquals(30, v.createBlankReward().ruby);
        } finally {
            Define.rouletteBlankInfo.randList = amounts;
        }
        // List.set returns the replaced value, which the finally block puts back.
        int first = Define.rouletteFirstReward.set(0, 30);
        try {
            assertEquals(30, v.createFirstReward().ruby);
        } finally {
            Define.rouletteFirstReward.set(0, first);
        }
    }

    @Test
    public void cooldownFollowsTheLastSpin() throws Exception {
        d = open();
        MainMenu main = d.mc().menuController.mainMenu;
        TimeZone zone = TimeZone.getDefault();
        String url = Define.serverUrl;
        long delay = Define.rouletteDelay;
        try {
            assertTrue(main.isFirstRoulette);
            assertFalse(main.vRoulette.dim.visible);

            // the server keeps the spin; a device far from Seoul must still count from it
            TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
            // Stores a spin on the server with the current design, so it becomes the last spin the
            // cooldown counts from.
            d.mc().serverController.putRouletteResult(new RouletteDesign(d.mc().serverController.getRouletteDesign()), "꽝");
            // A 3 s delay makes newRouletteCreate lie 1 to 3.5 s ahead; the dim then clears by
            // itself within 4 s.
            Define.rouletteDelay = 3000;
            main.checkRouletteEnable();
            assertFalse(main.isFirstRoulette);
            assertTrue(main.vRoulette.dim.visible);
            long left = main.newRouletteCreate - System.currentTimeMillis();
            assertTrue("left " + left, left > 1000 && left <= 3500);
            d.until(() -> !main.vRoulette.dim.visible, 4000);

            // With no delay the last spin's cooldown is already over, so the roulette is enabled
            // at once.
            Define.rouletteDelay = 0;
            main.checkRouletteEnable();
            assertFalse(main.vRoulette.dim.visible);

            // A dead server URL makes the lookup of the last spin fail, which must open a dialog;
            // dialog(true) confirms it.
            Define.serverUrl = Driver.deadUrl();
            main.checkRouletteEnable();
            d.play(200);
            assertNotNull(d.openDialog());
            d.dialog(true);
        } finally {
            TimeZone.setDefault(zone);
            Define.serverUrl = url;
            Define.rouletteDelay = delay;
        }
    }
}
