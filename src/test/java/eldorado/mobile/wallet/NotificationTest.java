/*
 * Robolectric tests of the egg-ready notification posted by CrackService, the service's countdown
 * and restart alarm, and Firebase push messages filtered by language. The main looper is advanced
 * with idleFor, so scheduled countdowns fire without real waiting. Notifications are read either
 * from the driver's screen dump or from NotificationManager's shadow. Shared statics such as
 * Define.locale are restored in finally, and each Driver is stopped so its services do not outlive
 * the test.
 */
package eldorado.mobile.wallet;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.fcm.MyFirebaseMessagingService;
import eldorado.mobile.wallet.service.CrackService;
import eldorado.mobile.wallet.service.ServiceController;
import eldorado.mobile.wallet.user.UserInfo;

import static eldorado.mobile.wallet.menu.MainScreenTest.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The egg-ready notification and the push, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Resolves a string resource so assertions compare against the app's own text.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The backend's log lines (put_log, user saves, ...). */
    static List<String> logs(Driver d) {
        // Copies the server's private logs list while holding the server's lock, so the caller
        // gets a snapshot while the server may still be appending.
        synchronized (d.server) {
            return new ArrayList<>(ReflectionHelpers.<List<String>>getField(d.server, "logs"));
        }
    }

    private static NotificationManager notes() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static void later(long ms) {
        // Runs each main-looper task due within ms of simulated time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The service's fetch runs on a background thread: plays frames until its countdown runs. */
    private static ServiceController counting(Driver d) throws Exception {
        // Looks up the running CrackService among the driver's started services; isCountStop turns
        // false once its fetch has finished and the countdown has begun.
        ServiceController sc = ((CrackService) d.services.get(CrackService.class.getName()).get()).serviceController;
        d.until(() -> !sc.isCountStop(), 5000);
        return sc;
    }

    @Test
    public void eggReadyNotification() throws Exception {
        Driver d = new Driver();
        try {
            toMain(d);
            d.run("tap 180 400"); // the egg menu starts the egg's crack time (eggCrackTime, 10 s)
            d.run("back");
            // With the activity paused the service's countdown runs; 11 s of looper time passes
            // the 10 s crack time.
            d.run("pause");
            counting(d);
            later(11000);
            assertTrue(d.screen().contains("notification \"" + text(R.string.str_action_title_01) + "\" \""
                    + text(R.string.str_noti_egg_crack) + "\""));

            // a tap on the notification opens MainActivity with its intent; that start is counted
            String id = d.mc().serverController.userInfo.id;
            // No noti log line exists before the open, so the one found afterwards comes from this
            // start.
            assertFalse(logs(d).contains(id + " noti "));
            d.run("open");
            d.until(() -> logs(d).contains(id + " noti "), 10000);
        } finally {
            d.stop();
        }
    }

    /**
     * With no egg the countdown runs to the hatch time plus the egg delay, counted from the server's time;
     * a resume stops it; the restart alarm of a destroyed service reaches RestartReceiver, which starts it.
     */
    @Test
    public void serviceCountdownStopAndRestart() throws Exception {
        Driver d = new Driver();
        try {
            toMain(d);
            UserInfo u = d.mc().serverController.userInfo;
            u.eggList.clear();
            // eggHatchTime + getEggDelay = due, which lies 9 s ahead on the device clock.
            long due = System.currentTimeMillis() + 9000; // the backend's clock
            u.eggHatchTime = due - Define.getEggDelay;
            // The new hatch time is sent to the server, because the service counts from the data
            // it fetches there.
            d.mc().serverController.updateUserData("test");
            d.run("pause");
            ServiceController sc = counting(d);
            d.run("resume");
            assertTrue(sc.isCountStop());
            // 10 s takes the clock past the due time, yet the stopped countdown posts nothing.
            later(10000);
            assertFalse(d.screen().contains("notification"));

            // t0 and t1 bracket the service's fetch. The first idle stops 300 ms short of due as
            // seen at t1, and the second adds the fetch time plus 600 ms. For example, if due is
            // 9000 ms after t0 and t1 = t0 + 500, the idles are 8200 ms and 1100 ms.
            long t0 = System.currentTimeMillis();
            d.run("pause");
            counting(d);
            long t1 = System.currentTimeMillis();
            later(due - t1 - 300);
            assertFalse(d.screen().contains("notification"));
            later(t1 - t0 + 600);
            assertTrue(d.screen().contains(text(R.string.str_noti_egg_receive)));

            // Destroying the service schedules the restart alarm checked next.
            d.services.get(CrackService.class.getName()).destroy();
            ShadowAlarmManager am = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
            assertNotNull(alarm);
            // Started services are cleared so the one found next can only come from the alarm.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            // Sending the alarm's PendingIntent and idling the looper delivers it to
            // RestartReceiver, which starts CrackService.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(CrackService.class.getName(), start.getComponent().getClassName());
            // The restarted service's start command cancels the restart alarm, so no alarm is
            // left.
            Robolectric.buildService(CrackService.class, start).create().startCommand(0, 1);
            assertNull(am.peekNextScheduledAlarm());
        } finally {
            d.stop();
        }
    }

    @Test
    public void pushMessage() throws Exception {
        Driver d = new Driver();
        try {
            toMain(d);
            // The push command takes a language and "title | body"; on this device the EN message
            // shows and the KR one is dropped.
            String s = d.run("push EN Event | Double rubies today") + d.run("push KR 이벤트 | KR only");
            assertTrue(s, s.contains("notification \"Event\" \"Double rubies today\""));
            assertFalse(s.contains("KR only"));
            // A message "end" sent with no language makes the activity finish within 1.5 s.
            d.run("push - end");
            s = d.run("wait 1500");
            assertTrue(s, s.startsWith("[activity finishing]"));
        } finally {
            d.stop();
        }
    }

    private static CharSequence shown() {
        // Reads notification id 0, so each push replaces the one before; returns null when none
        // has been posted.
        Notification n = shadowOf(notes()).getNotification(0);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** On a Korean device a KR message shows and an EN one is dropped; one without lang shows anywhere. */
    @Test
    public void pushLanguageOnKoreanDevice() {
        Locale old = Define.locale;
        try {
            Define.locale = Locale.KOREA;
            Driver.push("KR", "t | for KR");
            assertEquals("for KR", String.valueOf(shown()));
            // An EN message on a Korean device posts nothing, so the earlier text remains.
            Driver.push("EN", "t | for EN");
            assertEquals("for KR", String.valueOf(shown()));
            Driver.push("-", "t | for all");
            assertEquals("for all", String.valueOf(shown()));
            // a push without a message key shows its title alone
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "title only")));
            assertEquals("title only", String.valueOf(shadowOf(notes()).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        } finally {
            Define.locale = old;
        }
    }
}
