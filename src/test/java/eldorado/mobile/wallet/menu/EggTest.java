package eldorado.mobile.wallet.menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.Event.EventDouble;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.data.ProbEntity;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.menu.egg.EggMenu;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.user.UserInfo;

import static eldorado.mobile.wallet.menu.MainScreenTest.*;
import static org.junit.Assert.*;

/** A new egg and its hatch, and the egg rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EggTest {
    Driver d = new Driver(), d2;
    long eggDelay = Define.getEggDelay, reduce = Define.eggReduceTime, macro = Define.macroLimitTime;
    ArrayList<ProbEntity> probs = Define.eggProbList;
    EventDouble event = Define.eventEggDouble;

    @After
    public void stop() {
        Define.eggProbList = probs;
        Define.eventEggDouble = event;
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
        d.until(() -> em.myRanking.visible && em.btnGet.visible, 15000);
        String s = d.screen();
        String rank = d.post("get_my_ranking", "HOST_ID=" + u.id);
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

    @Test
    public void eggTableLevelsAndDraws() throws Exception {
        start(d);
        List<ProbEntity> t = Define.setEggProb(new JSONArray("[[10,50],[20,30],[50,15],[100,5]]"));
        assertEquals("1-50 51-80 81-95 96-100", t.stream().map(p -> p.probStart + "-" + p.probEnd).collect(Collectors.joining(" ")));
        // a saved egg as the record writes it; it hatches at level 4 and levels stop at 5
        long at = 1797450743512L;
        Egg e = new Egg("7_E3:RUBY:20:3:" + at + ":15");
        assertEquals("7_E3:RUBY:20:3:" + at + ":15", e.toString());
        assertFalse(e.readyHatch());
        e.levelUp();
        assertTrue(e.readyHatch());
        e.levelUp();
        e.levelUp();
        assertEquals(5, e.level);
        // a crack time kept as a duration counts from now; an egg of level 5 or more is dropped
        UserInfo u = new UserInfo();
        long t0 = ServerTimer.timestamp;
        u.setEggList("a:RUBY:10:1:3000:0,b:RUBY:10:5:" + at + ":0");
        assertEquals(1, u.eggList.size());
        long crack = u.eggList.get(0).crackTime;
        assertTrue(crack >= t0 + 3000 && crack <= ServerTimer.timestamp + 3000);
        // new eggs: the table draw, and during the egg event the event's values
        u = d.mc().serverController.userInfo;
        Define.eggProbList = Define.setEggProb(new JSONArray("[[7," + Define.eggProbTotal + "]]"));
        Egg n = d.mc().eggController.createEgg();
        assertEquals(u.id + "_E" + u.eggTotal + ":RUBY:7:0:-1:0", n.toString());
        assertTrue(u.eggList.contains(n));
        Define.eventEggDouble = new EventDouble(new JSONObject("{start:'2000-01-01 00:00:00',end:'2999-01-01 00:00:00',multi:3,enable:true}"));
        n = d.mc().eggController.createEgg();
        assertEquals("DOUBLE_RUBY 21", n.type + " " + n.val);
        Define.eventEggDouble = new EventDouble(new JSONObject("{start:'2000-01-01 00:00:00',end:'2000-01-02 00:00:00',multi:3,enable:true}"));
        assertEquals("RUBY", d.mc().eggController.createEgg().type);
    }

    @Test
    public void hatchTimingRankingBlockSavedEggAndFailedCoupons() throws Exception {
        start(d);
        // the record is the time from the first tap's period to the hatch, plus the clock's milliseconds
        UserInfo r = new UserInfo();
        r.eggStartTime = 1_000_000;
        r.eggHatchTime = 1_005_000;
        r.setRecordTime();
        assertTrue(r.eggRecord >= 5000 && r.eggRecord < 6000);
        Define.macroLimitTime = -100_000;
        assertFalse(r.isMacro());
        Define.macroLimitTime = 100_000;
        assertTrue(r.isMacro());
        // no ranking on the block day between its start and end
        ServerController sc = new ServerController();
        String day = Define.rankBlockDay, other = day.equals("월") ? "화" : "월";
        assertFalse(sc.enableRanking(new String[]{"", Define.rankBlockStart, "", day}));
        assertFalse(sc.enableRanking(new String[]{"", Define.rankBlockEnd, "", day}));
        assertTrue(sc.enableRanking(new String[]{"", "23:59:59", "", day}));
        assertTrue(sc.enableRanking(new String[]{"", Define.rankBlockStart, "", other}));
        MainController mc = d.mc();
        UserInfo u = mc.serverController.userInfo;
        // an egg hatched on the device whose hatch the server never got is dropped at the next start
        Egg e = new Egg(u, "RUBY", 10);
        u.addEgg(e);
        mc.eggController.saveEgg(e, 1797450743512L);
        mc.eggController.checkSavedEgg();
        assertFalse(u.eggList.contains(e));
        assertEquals(1797450743512L, u.eggHatchTime);
        assertEquals("", mc.fileHandler.loadValue(FileHandler.pathHatchedEgg));
        // the failed coupons: a claim takes out one entry of its value
        mc.saveFailCoupon("10");
        mc.saveFailCoupon("20");
        mc.saveFailCoupon("10");
        mc.removeFailCoupon(10);
        mc.removeFailCoupon(30);
        assertEquals("20,10", mc.fileHandler.loadValue(FileHandler.pathCoupon));
    }
}
