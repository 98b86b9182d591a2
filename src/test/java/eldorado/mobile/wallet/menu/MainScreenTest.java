/*
 * Robolectric tests that drive the app through a Driver, which runs text commands such as taps,
 * waits and permission grants and returns what the screen printed, while post calls set
 * server-side state directly. The static helpers start, toMain and reopenMain are also used by
 * EggTest through its static import. toMain goes through start and leaves the main menu current,
 * and reopenMain needs the main screen showing. Each test's drivers are stopped after it runs.
 */
package eldorado.mobile.wallet.menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.menu.main.MainMenu;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.user.UserInfo;

import static org.junit.Assert.*;

/** The main screen, a pending reward and the promotion coupon, through the start's driver. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * d2 is only created by tests that restart the app as the same user, so it stays null
     * otherwise.
     */
    Driver d = new Driver(), d2;

    @After
    public void stop() {
        d.stop();
        // The null check matters because most tests never create d2.
        if (d2 != null) d2.stop();
    }

    /** Start, permission, the notices closed: the main screen. Returns everything printed on the way. */
    public static String toMain(Driver d) throws Exception {
        // The log begins with start's output, so callers can search everything printed from launch
        // onward.
        StringBuilder out = new StringBuilder(start(d));
        out.append(d.run("wait 300"));
        // The permission popup does not appear on every run; when it does, it is confirmed first
        // and then granted.
        if (out.toString().contains("| pop Permission")) {
            out.append(d.run("tap 610 800"));
            out.append(d.run("permission grant"));
        }
        String s;
        // Up to five taps close the notices until the screen shows the "| pop -" form; s keeps the
        // last screen read so the assert below can print it.
        for (int i = 0; !(s = d.screen()).contains("| pop -") && i < 5; i++) out.append(d.run("tap 610 800"));
        assertTrue(s, s.startsWith("menu MainMenu | pop - "));
        assertSame(d.mc().menuController.mainMenu, d.mc().menuController.curMenu);
        return out.toString();
    }

    /** The start; a first one in a test is on a device the server has not seen. */
    public static String start(Driver d) throws Exception {
        // Without the ID file this is the first start, so the server gets a new device. A later
        // start in the same test, such as d2's, finds the file and comes back as the same user.
        if (!new File(RuntimeEnvironment.getApplication().getFilesDir(), FileHandler.pathID).exists()) Driver.newDevice();
        return d.start();
    }

    /** Main is built again: the dropdown's ranking, then back. */
    public static String reopenMain(Driver d) throws Exception {
        // The dropdown first, then its ranking entry; the returned text is the output of back,
        // which is the rebuilt main screen.
        d.run("tap 49 49");
        d.run("tap 200 64");
        assertSame(d.mc().menuController.rankingMenu, d.mc().menuController.curMenu);
        return d.run("back");
    }

    @Test
    public void mainScreenShowsEggRouletteCouponsRankAndUser() throws Exception {
        toMain(d);
        UserInfo u = d.mc().serverController.userInfo;
        // a user who hatched an egg a moment ago, holds a rank and spun the roulette
        u.eggList.clear();
        u.eggTotal = 1;
        u.setHatchTime(ServerTimer.timestamp);
        // The put_ranking reply must be digits followed by ":0".
        assertTrue(d.post("put_ranking", "HOST_ID=" + u.id + "&NAME=guest&COUNTRY=US&RECORD=9000&TOUCH=40&EGG_ID=x").matches("\\d+:0"));
        assertEquals("ok", d.post("put_roulette_result", "HOST_ID=" + u.id + "&IDX=1&RESULT=0"));
        String rank = d.post("get_my_ranking", "HOST_ID=" + u.id);
        // Main is rebuilt so it reloads the hatch time, ranking and roulette state set above.
        String s = reopenMain(d);
        MainMenu m = d.mc().menuController.mainMenu;
        assertTrue(m.bEggTime && m.eggView.eTimer.visible && m.elapse > 0);
        assertTrue(m.bRouletteTime && m.vRoulette.dim.visible && m.elapseRoulette > 0);
        // "1/" means the promotion coupon is the only coupon held.
        assertTrue(s, s.contains("\"1/" + Define.maxCoupon + "\"") && s.contains("\"Ruby " + Define.promotionRuby + "\""));
        assertTrue(s, s.contains("\"My rank " + rank + "\""));
        assertTrue(s, s.contains("\"ID : " + u.id + "\"") && s.contains("\"ver " + Define.versionName + "\"") && s.contains("\"Name guest\""));
    }

    @Test
    public void pendingRewardBecomesCouponWithToastOnce() throws Exception {
        toMain(d);
        String id = d.mc().serverController.userInfo.id;
        assertEquals("ok", d.post("put_reward", "HOST_ID=" + id + "&DESC=Spring gift&TYPE=RUBY&RUBY=30"));
        String s = reopenMain(d);
        // The reward coupon is the second coupon, after the promotion one.
        assertTrue(s, s.contains("toast \"Spring gift\"") && s.contains("\"Ruby 30\"") && s.contains("\"2/"));
        d.post("put_reward", "HOST_ID=" + id + "&DESC=x&TYPE=RANKING_RUBY&RUBY=500");
        s = reopenMain(d);
        assertTrue(s, s.contains("toast \"Ranking reward: Ruby 500 coupon received!\"") && s.contains("\"3/"));
        // delivered once; a type the app does not know gives nothing
        d.post("put_reward", "HOST_ID=" + id + "&DESC=Gold&TYPE=GOLD&RUBY=70");
        s = reopenMain(d);
        assertFalse(s, s.contains("toast"));
        assertEquals(3, d.mc().serverController.userInfo.couponList.size());
        // "none" shows the server kept none of the three rewards pending.
        assertEquals("none", d.post("get_reward", "HOST_ID=" + id));
    }

    @Test
    public void couponRecordAndExpiry() throws Exception {
        start(d);
        MainController mc = d.mc();
        // Fields are separated by "::": number, type, ruby count, start, end and bp.
        String rec = "1234567812345678::RUBY::30::2024-01-01 10:00:00::2024-02-01 10:00:00::5";
        Coupon c = new Coupon(rec, mc), p = new Coupon("77::PRO::50::2024-01-05 00:00:00::2024-03-01 00:00:00", mc);
        // The end date comes out as yyyymmdd digits, and a new coupon's state is 0.
        assertEquals("1234567812345678 RUBY 30 5 20240201 0", c.number + " " + c.type + " " + c.rubyCnt + " " + c.bp + " " + c.endDate + " " + c.state);
        assertEquals(rec, c.toString());
        // A record with no sixth field gets bp 0.
        assertEquals(0, p.bp);
        // the end day itself is already expired
        assertFalse(c.checkExpiration("2024-01-31"));
        assertTrue(c.checkExpiration("2024-02-01"));
        UserInfo u = new UserInfo(mc);
        // The duplicate number is kept, so three entries load.
        u.setCouponList(c + "," + p + "," + c);
        assertEquals(3, u.couponList.size());
        assertEquals(c + "," + p + "," + c, u.makeCouponList());
        u.removeCoupon(c.number);
        // Only the first entry with that number is removed.
        assertEquals(p + "," + c, u.makeCouponList());
        assertFalse(u.isFullCoupon());
    }

    @Test
    public void newUserGetsPromotionCouponOnce() throws Exception {
        String s = toMain(d);
        assertTrue(s, s.contains("\"Ruby " + Define.promotionRuby + "\"") && s.contains("\"1/") && !s.contains("My rank"));
        assertEquals("PRO", d.mc().serverController.userInfo.couponList.get(0).type);
        // Stopping d keeps the device files, so d2's start skips newDevice and runs as the same
        // user.
        d.stop();
        // the same user starts again: the coupon is kept, no second one comes
        d2 = new Driver();
        s = toMain(d2);
        assertTrue(s, s.contains("\"Ruby " + Define.promotionRuby + "\"") && s.contains("\"1/"));
    }
}
