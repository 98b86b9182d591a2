/*
 * Robolectric tests of the user account and the server clock, each driving the app through a
 * Driver that runs text commands and returns a dump of the screen. One test exits and starts
 * again, then compares the reloaded user's id, eggs and coupons with those seen before the exit.
 * Another walks ServerController's login paths and afterwards restores the static bNewUser flag
 * and the userInfo it replaced. Two tests check that ServerTimer's static timestamp follows the
 * server's get_time and that failed time requests raise the network dialog. Static settings such
 * as Define.serverUrl are changed inside try blocks and put back in finally, because they outlive
 * a test.
 */
package eldorado.mobile.wallet;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.user.UserInfo;

import static eldorado.mobile.wallet.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account and the server clock. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** id:type:val:level of each egg (a stored crack time is re-anchored on loading). */
    private static String eggs(UserInfo u) {
        // Each egg adds one comma-terminated entry, so two eggs give "e1:A:10:1,e2:A:20:1,"; an
        // empty list gives an empty string, which the caller rejects.
        StringBuilder b = new StringBuilder();
        for (eldorado.mobile.wallet.egg.Egg e : u.eggList) b.append(e.id).append(':').append(e.type).append(':').append(e.val).append(':').append(e.level).append(',');
        return b.toString();
    }

    @Test
    public void nextStartRestoresTheSameUser() throws Exception {
        // A new device makes the user saved on exit the one created in this run.
        Driver.newDevice();
        Driver d = toMain();
        // The first back closes the opening popup; the second back opens the exit popup, and its
        // OK at 610 800 finishes the activity.
        d.run("back");
        UserInfo u = d.mc().serverController.userInfo;
        u.name = "keeper";
        String id = u.id, eggs = eggs(u), coupons = u.makeCouponList();
        assertFalse(eggs.isEmpty() || coupons.isEmpty());
        d.run("back");
        assertTrue(d.run("tap 610 800").contains("[activity finishing]"));
        d.stop();
        // Waits until the server's record for this id carries the new name, so the second start
        // reads what this exit wrote.
        waitSaved(d, id, "||keeper");
        // two more start ads today: the next start reaches the main screen without one
        for (int i = 0; i < 2; i++) d.post("put_ad_history", "HOST_ID=" + id + "&TYPE=1&NAME=x");

        // A second Driver on the same device acts as the next start; it must find the stored id
        // instead of registering a new user.
        Driver d2 = new Driver();
        d2.start();
        String s = d2.until("menu MainMenu", 3000);
        u = d2.mc().serverController.userInfo;
        assertEquals(id, u.id);
        assertEquals(eggs, eggs(u));
        assertEquals(coupons, u.makeCouponList());
        assertTrue(s, s.contains("\"ID : " + id + "\"") && s.contains("keeper"));
        // The count of 3 is the two entries posted above plus one from the first start, which
        // shows the second start showed no ad.
        assertEquals("3", d2.post("get_ad_cnt", "HOST_ID=" + id + "&TYPE=1"));
        d2.stop();
    }

    /** getPreData and getUserData against the stand-in: new user, known device, stored id, unknown id, no device id. */
    @Test
    public void loginPaths() throws Exception {
        Driver d = new Driver();
        d.start();
        ServerController sc = d.mc().serverController;
        FileHandler files = d.mc().fileHandler;
        UserInfo before = sc.userInfo;
        try {
            // A random device id the server has not seen, so the first getPreData must create a
            // user.
            String phone = "AD:" + UUID.randomUUID();
            // bNewUser is static and shared between tests, so it is cleared before each path it is
            // checked on, and again in finally.
            ServerController.bNewUser = false;
            sc.getPreData(phone);
            String id = sc.userInfo.id;
            assertTrue(id, id.matches("\\d+"));
            assertTrue(ServerController.bNewUser);
            // The new id is also written to the id file, which a later start reads.
            assertEquals(id, files.loadValue(FileHandler.pathID));
            assertEquals(Define.defaultName, sc.userInfo.name);
            waitSaved(d, id, "||" + Define.defaultName);

            ServerController.bNewUser = false;
            sc.getPreData(phone);
            assertEquals("a known device gets its user back", id, sc.userInfo.id);
            assertFalse(ServerController.bNewUser);

            // a stored record: the egg at level 5 is dropped, no name field means the default name
            d.post("put_user_data", "HOST_ID=" + id + "&DATA=g||" + phone + "||1.0.0||4||2||e1:A:10:1:0:0,e2:A:20:5:0:0||0||||7||0&LOG=t");
            // totalAdCnt comes from the fourth ||-separated field of the record, which is 4.
            sc.getUserData(id);
            assertEquals(id, sc.userInfo.id);
            assertEquals(4, sc.userInfo.totalAdCnt);
            assertEquals("e1:A:10:1,", eggs(sc.userInfo));
            assertEquals(Define.defaultName, sc.userInfo.name);
            assertFalse(ServerController.bNewUser);

            // A 9 followed by up to eight digits taken from nanoTime, such as 912345678, gives an
            // id the server is unlikely to hold.
            String unknown = "9" + System.nanoTime() % 100000000;
            sc.getUserData(unknown);
            assertEquals("a stored id the server doesn't know becomes a new user", unknown, sc.userInfo.id);
            assertTrue(ServerController.bNewUser);

            // A null device id matches no stored user, so two calls in a row must yield two
            // different ids.
            sc.getPreData(null);
            String a = sc.userInfo.id;
            sc.getPreData(null);
            assertNotEquals("without a device id every login is a new user", a, sc.userInfo.id);
        } finally {
            ServerController.bNewUser = false;
            // The calls above replaced the user several times, so the one the app had is put back.
            sc.userInfo = before;
            d.stop();
        }
    }

    /** The 8 clock digits the egg view shows, e.g. 00.00.30. */
    private static String eggClock(String screen) {
        StringBuilder b = new StringBuilder();
        // Only the slice of the dump between EggView and RouletteView is searched, so digit images
        // of other views are not counted; each mm_num_N.png adds N and each mm_num_dot.png adds a
        // dot.
        Matcher m = Pattern.compile("mm_num_(\\d|dot)\\.png").matcher(screen.substring(screen.indexOf("EggView"), screen.indexOf("RouletteView")));
        while (m.find()) b.append(m.group(1).equals("dot") ? "." : m.group(1));
        return b.toString();
    }

    @Test
    public void serverClockDrivesCountdowns() throws Exception {
        Driver d = toMain();
        // get_time returns the server's time in milliseconds; the 1.5 s tolerance covers the gap
        // between the fetch at startup and this request.
        long server = Long.parseLong(d.post("get_time", ""));
        assertEquals(server, ServerTimer.timestamp, 1500);
        // Moving the local copy back by one hour makes a refetch visible, since only a new fetch
        // can bring it within 1.5 s of the server again.
        ServerTimer.timestamp -= 3600000;
        d.run("pause");
        d.run("resume");
        assertEquals("a resume takes the server's time again", Long.parseLong(d.post("get_time", "")), ServerTimer.timestamp, 1500);
        // serverCnt counts failed tries, and a successful fetch sets it back to 0.
        assertEquals("a time that arrives gives later fetches all their tries again", 0, ServerTimer.serverCnt);

        // the next egg is due getEggDelay after the hatch time, counted on the server clock
        d.run("back");
        UserInfo u = d.mc().serverController.userInfo;
        u.eggList.clear();
        // Due time = hatch + getEggDelay = timestamp - getEggDelay + 25000 + getEggDelay =
        // timestamp + 25 s.
        u.setHatchTime(ServerTimer.timestamp - Define.getEggDelay + 25000);
        d.mc().menuController.mainMenu.setEmptyEgg();
        String clock = eggClock(d.run("wait 100"));
        // After a 100 ms frame the view shows between 23 and 25 s left, such as 00.00.25.
        assertTrue(clock, clock.matches("00\\.00\\.2[345]"));
        // Only the server clock moves by 20 s, so the countdown drops to 3 to 5 s only if the view
        // counts from ServerTimer.timestamp.
        ServerTimer.timestamp += 20000;
        clock = eggClock(d.run("wait 100"));
        assertTrue(clock, clock.matches("00\\.00\\.0[345]"));
        d.stop();
    }

    /** Offline gives a warning that lets the app go on; five failed time requests end the app. */
    @Test
    public void serverClockErrors() throws Exception {
        Driver d = toMain();
        ServerTimer timer = d.mc().serverTimer;
        ConnectivityManager cm = (ConnectivityManager) d.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the next time request finds the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        timer.setServerTime();
        String s = d.run("wait 100");
        assertTrue(s, s.contains("dialog [Check your network"));
        // Dismissing the offline warning keeps the activity running.
        assertFalse(d.run("dialog ok").contains("finishing"));
        shadowOf(cm).setActiveNetworkInfo(online);

        String url = Define.serverUrl;
        try {
            // A dead URL makes every time request fail.
            Define.serverUrl = Driver.deadUrl();
            // Starting the counter at 3 leaves two tries before the limit of five.
            ServerTimer.serverCnt = 3;
            timer.setServerTime(); // fails, waits 2 s, fails the fifth time
            assertEquals(5, ServerTimer.serverCnt);
        } finally {
            Define.serverUrl = url;
        }
        s = d.run("wait 100");
        assertTrue(s, s.contains("dialog [Check your network"));
        // After the fifth failure the same dialog's OK finishes the activity.
        assertTrue(d.run("dialog ok").contains("[activity finishing]"));
        d.stop();
    }
}
