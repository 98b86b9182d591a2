package eldorado.mobile.wallet.menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.menu.main.MainMenu;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.user.UserInfo;

import static org.junit.Assert.*;

/** Jobs 8 (main screen), 9 (pending reward) and 10 (promotion coupon), through the start's driver. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Driver d = new Driver(), d2;

    @After
    public void stop() {
        d.stop();
        if (d2 != null) d2.stop();
    }

    /**
     * Start, permission, the notices closed: the main screen. Returns everything printed on the way. A first start
     * in a test is on a device the server has not seen (the user id is then made from its ANDROID_ID).
     */
    public static String toMain(Driver d) throws Exception {
        if (!new File(RuntimeEnvironment.getApplication().getFilesDir(), FileHandler.pathID).exists())
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "" + UUID.randomUUID());
        StringBuilder out = new StringBuilder(d.start());
        out.append(d.run("wait 300"));
        if (out.toString().contains("| pop Permission")) {
            out.append(d.run("tap 610 800"));
            out.append(d.run("permission grant"));
        }
        for (int i = 0; i < 5 && !d.screen().contains("| pop -"); i++) out.append(d.run("tap 610 800"));
        assertSame(d.mc().menuController.mainMenu, d.mc().menuController.curMenu);
        return out.toString();
    }

    /** A request to the backend stand-in, as the app makes them. */
    public static String post(Driver d, String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(d.server.baseUrl() + name + ".php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /** Main is built again: the dropdown's ranking, then back. */
    public static String reopenMain(Driver d) throws Exception {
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
        assertTrue(post(d, "put_ranking", "HOST_ID=" + u.id + "&NAME=guest&COUNTRY=US&RECORD=9000&TOUCH=40&EGG_ID=x").matches("\\d+:0"));
        assertEquals("ok", post(d, "put_roulette_result", "HOST_ID=" + u.id + "&IDX=1&RESULT=0"));
        String rank = post(d, "get_my_ranking", "HOST_ID=" + u.id);
        String s = reopenMain(d);
        MainMenu m = d.mc().menuController.mainMenu;
        assertTrue(m.bEggTime && m.eggView.eTimer.visible && m.elapse > 0);
        assertTrue(m.bRouletteTime && m.vRoulette.dim.visible && m.elapseRoulette > 0);
        assertTrue(s, s.contains("\"1/" + Define.maxCoupon + "\"") && s.contains("\"Ruby " + Define.promotionRuby + "\""));
        assertTrue(s, s.contains("\"My rank " + rank + "\""));
        assertTrue(s, s.contains("\"ID : " + u.id + "\"") && s.contains("\"ver " + Define.versionName + "\"") && s.contains("\"Name guest\""));
    }

    @Test
    public void pendingRewardBecomesCouponWithToastOnce() throws Exception {
        toMain(d);
        String id = d.mc().serverController.userInfo.id;
        assertEquals("ok", post(d, "put_reward", "HOST_ID=" + id + "&DESC=Spring gift&TYPE=RUBY&RUBY=30"));
        String s = reopenMain(d);
        assertTrue(s, s.contains("toast \"Spring gift\"") && s.contains("\"Ruby 30\"") && s.contains("\"2/"));
        s = reopenMain(d);
        assertFalse(s, s.contains("Spring gift"));
        assertEquals(2, d.mc().serverController.userInfo.couponList.size());
    }

    @Test
    public void newUserGetsPromotionCouponOnce() throws Exception {
        String s = toMain(d);
        assertTrue(s, s.contains("\"Ruby " + Define.promotionRuby + "\"") && s.contains("\"1/"));
        assertEquals("PRO", d.mc().serverController.userInfo.couponList.get(0).type);
        d.stop();
        // the same user starts again: the coupon is kept, no second one comes
        d2 = new Driver();
        s = toMain(d2);
        assertTrue(s, s.contains("\"Ruby " + Define.promotionRuby + "\"") && s.contains("\"1/"));
    }
}
