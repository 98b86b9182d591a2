package eldorado.mobile.wallet.menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.menu.egg.EggMenu;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.user.UserInfo;

import static eldorado.mobile.wallet.menu.MainScreenTest.*;
import static org.junit.Assert.*;

/** Jobs 11 (new egg) and 12 (hatch), and the egg rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EggTest {
    Driver d = new Driver(), d2;
    long eggDelay = Define.getEggDelay, reduce = Define.eggReduceTime, macro = Define.macroLimitTime;

    @After
    public void stop() {
        Define.getEggDelay = eggDelay;
        Define.eggReduceTime = reduce;
        Define.macroLimitTime = macro;
        d.stop();
        if (d2 != null) d2.stop();
    }

    /** From main: taps the egg open and taps until it hatches; returns the egg. */
    static Egg hatch(Driver d) throws Exception {
        // each tap uses up the crack period; no record counts as a macro
        Define.eggReduceTime = 100000;
        Define.macroLimitTime = -100000;
        d.run("tap 200 300");
        EggMenu em = d.mc().menuController.eggMenu;
        assertSame(em, d.mc().menuController.curMenu);
        d.play(1100);
        for (int i = 0; i < 30 && em.egg.enable; i++) {
            d.tap(360, 700);
            d.frame();
        }
        assertEquals(5, em.egg.level);
        return em.egg;
    }

    @Test
    public void firstEggAtOnceLaterOnesAfterTheAd() throws Exception {
        String s = toMain(d);
        UserInfo u = d.mc().serverController.userInfo;
        assertTrue(s, s.contains("toast \"You got a new egg!\""));
        assertEquals(1, u.eggList.size());
        // after a hatch: the countdown, then the egg offers the rewarded ad, which gives the egg
        Define.getEggDelay = 4000;
        u.eggList.clear();
        u.eggTotal = 1;
        u.setHatchTime(ServerTimer.timestamp);
        reopenMain(d);
        assertTrue(d.mc().menuController.mainMenu.bEggTime);
        s = d.run("wait 4000");
        assertTrue(s, s.contains("\"Tap the egg!\"") && u.eggList.isEmpty());
        s = d.run("tap 200 300");
        assertTrue(s, s.contains("| pop Watch an ad") && u.eggList.isEmpty());
        s = d.run("tap 610 800");
        assertTrue(s, s.contains("toast \"You got a new egg!\""));
        assertEquals(1, u.eggList.size());
        assertEquals(u.id + "_E1", u.eggList.get(0).id);
    }

    @Test
    public void hatchRecordsRankingAndGetPutsCouponOnMain() throws Exception {
        toMain(d);
        UserInfo u = d.mc().serverController.userInfo;
        Egg egg = hatch(d);
        EggMenu em = d.mc().menuController.eggMenu;
        for (int i = 0; i < 400 && !(em.myRanking.visible && em.btnGet.visible); i++) d.frame();
        String s = d.screen();
        String rank = post(d, "get_my_ranking", "HOST_ID=" + u.id);
        assertTrue(s, s.contains("\"Ruby " + egg.val + "\"") && s.contains("\"Rank " + rank + " ") && s.contains("\"Get\""));
        assertTrue(u.eggRecord >= 1000 && u.eggList.isEmpty() && u.eggTotal == 1);
        assertEquals("" + egg.val, d.mc().fileHandler.loadValue(FileHandler.pathCoupon));
        s = d.run("tap 360 790");
        assertSame(d.mc().menuController.mainMenu, d.mc().menuController.curMenu);
        assertTrue(s, s.contains("\"Ruby " + egg.val + "\"") && s.contains("\"2/"));
        assertSame(egg, u.couponList.get(0).egg);
        assertEquals("", d.mc().fileHandler.loadValue(FileHandler.pathCoupon));
        assertTrue(d.mc().menuController.mainMenu.bEggTime);
    }

    @Test
    public void leavingBeforeGetKeepsAFailedCoupon() throws Exception {
        toMain(d);
        Egg egg = hatch(d);
        d.stop();
        d2 = new Driver();
        String s = toMain(d2);
        UserInfo u = d2.mc().serverController.userInfo;
        assertTrue(s, s.contains("\"Ruby " + egg.val + "\"") && s.contains("\"Issue failed. Tap to retry.\""));
        assertTrue(u.eggList.isEmpty() && u.eggTotal == 1 && u.couponList.size() == 1);
        assertEquals("", d2.mc().fileHandler.loadValue(FileHandler.pathHatchedEgg));
    }
}
