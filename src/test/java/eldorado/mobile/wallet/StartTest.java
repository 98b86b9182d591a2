/*
 * Tests the start sequence under Robolectric: the launch up to the permission popup and the main
 * screen, the permission answers, the device checks, and the popups queued after the main screen.
 * The device checks cover a rooted build and emulator, macro and clone packages; the popups are
 * maintenance, update, block, old-app removal and notices. The static helpers build a fresh Driver
 * and play frames until a given text appears on the printed screen. Tests that change package
 * versions, Build.TAGS or Define statics restore them in finally blocks, because those values live
 * on in the sandbox. The last test checks how Define.setDefine parses the backend's settings for
 * different locales.
 */
package eldorado.mobile.wallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.menu.view.PopView;

import static org.junit.Assert.*;
import static eldorado.mobile.wallet.driver.Driver.install;
import static org.robolectric.Shadows.shadowOf;

/** The start, its gates and the checks after the main screen, the permission, the update and the old app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** preAppPackage of the stand-in's settings. */
    static final String OLD_APP = "com.example.oldwallet";

    // ---- helpers shared by the tests of this package ----

    /** Starts and plays until the permission popup shows. */
    static Driver toPermission() throws Exception {
        // start already plays 1.5 s; the popup may come later, so frames play for up to 5 s more.
        Driver d = new Driver();
        d.start();
        d.until("pop Permission request", 5000);
        return d;
    }

    /** Starts, answers the permission popup and grants it, up to the main screen (its notices still up). */
    static Driver toMain() throws Exception {
        Driver d = toPermission();
        // OK on the ask popup makes the app request the permission, and the grant answers that
        // request.
        d.run("tap 610 800");
        d.run("permission grant");
        d.until("menu MainMenu", 5000);
        return d;
    }

    /** Asks the stand-in for the user's record until it ends with end (at most 3 s); returns it. */
    static String waitSaved(Driver d, String id, String end) throws Exception {
        // Polls every 50 ms until the reply ends with end or 3 s pass. The last reply is the
        // assertion message, so a failure shows what came back.
        String r = "";
        for (long t = System.currentTimeMillis() + 3000; !r.endsWith(end) && System.currentTimeMillis() < t; Thread.sleep(50))
            r = d.post("get_user_data", "HOST_ID=" + id);
        assertTrue(r, r.endsWith(end));
        return r;
    }

    static List<String> popTitles(Driver d) {
        List<String> t = new ArrayList<>();
        // Titles of all queued popups in popList order, so a test can check which popups stack up
        // and in what order.
        for (PopView v : d.mc().menuController.popMenu.popList) t.add(v.title.text);
        return t;
    }

    static ShadowPackageManager pm() {
        // The shadow package manager, used to install and delete packages and to change this app's
        // version.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    // ---- tests ----

    @Test
    public void startReachesMainScreen() throws Exception {
        // A fresh ANDROID_ID makes this a device the backend has not seen.
        Driver.newDevice();
        Driver d = new Driver();
        String s = d.start();
        assertTrue(s, s.contains("logo"));
        s = d.until("pop Permission request", 5000);
        assertTrue(s, s.contains("READ_PHONE_STATE"));
        d.run("tap 610 800");
        d.run("permission grant");
        // Waits for the main menu with the Welcome popup on top, the state a new device reaches.
        s = d.until("menu MainMenu | pop Welcome", 5000);
        assertFalse(s, s.contains("logo"));
        String id = d.mc().serverController.userInfo.id;
        assertTrue(s, s.contains("\"ID : " + id + "\""));
        // The backend counts one start ad (TYPE=1) requested for this user.
        assertEquals("the start ad was asked for once", "1", d.post("get_ad_cnt", "HOST_ID=" + id + "&TYPE=1"));
        d.stop();
    }

    @Test
    public void permissionDeniedEndsWithPopupAndExit() throws Exception {
        Driver d = toPermission();
        d.run("tap 610 800");
        // A denial shows the permission menu and its popup without finishing; only OK on that
        // popup ends the app.
        String s = d.run("permission deny");
        assertTrue(s, s.contains("menu PermissionMenu | pop Permission needed"));
        assertFalse(s, s.contains("finishing"));
        s = d.run("tap 610 800");
        assertTrue(s, s.contains("[activity finishing]"));
        d.stop();
    }

    @Test
    public void updatePopupOpensStoreAndExits() throws Exception {
        PackageInfo self = pm().getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Version code 0 makes the installed app older than the one the settings require, so the
        // update popup comes first.
        self.versionCode = 0;
        Driver d = toMain();
        assertEquals("Update required", popTitles(d).get(0));
        String s = d.screen();
        assertTrue(s, s.contains(Define.updateNoteEN));
        s = d.run("tap 610 800");
        assertTrue(s, s.contains("[activity finishing]"));
        // The store page is opened as an ACTION_VIEW of appLinkUri.
        Intent store = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Define.appLinkUri, store.getDataString());
        d.stop();
    }

    @Test
    public void oldAppRemovalPromptRepeats() throws Exception {
        // The old app is installed without a launcher entry.
        install(OLD_APP, false);
        // the notices were read before, so the prompt is the only popup
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), FileHandler.pathNoMore).toPath(),
                "welcome_us,roulette_us,welcome,roulette");
        Driver d = toMain();
        String s = d.until("pop Remove old app", 3000);
        // Each pass taps the prompt and checks the delete intent with request code 3001. Cancelled
        // and first-user results bring the prompt back; only OK, after the package is really gone,
        // leaves no popup.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER, Activity.RESULT_OK}) {
            d.run("tap 610 800");
            ShadowActivity.IntentForResult r = shadowOf(d.activity).getNextStartedActivityForResult();
            assertEquals(3001, r.requestCode);
            assertEquals(Intent.ACTION_DELETE, r.intent.getAction());
            assertEquals("package:" + OLD_APP, r.intent.getDataString());
            // The package is deleted before the result arrives, so the app's recheck finds it
            // gone.
            if (result == Activity.RESULT_OK) pm().deletePackage(OLD_APP);
            s = d.run("result 3001 " + result);
            assertEquals(s, result == Activity.RESULT_OK ? "[]" : "[Remove old app]", popTitles(d).toString());
        }
        d.stop();
    }

    // ---- rules the start rests on ----

    /** Cancel on the ask popup ends the app; another request code is ignored; an empty (cancelled) answer goes on. */
    @Test
    public void permissionAnswers() throws Exception {
        Driver d = toPermission();
        // The left button of the ask popup cancels, and the app finishes.
        assertTrue(d.run("tap 510 800").contains("[activity finishing]"));
        d.stop();

        d = toPermission();
        d.run("tap 610 800");
        // An answer under request code 4002 changes nothing: the permission menu stays with no
        // popup.
        d.activity.onRequestPermissionsResult(4002, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertTrue(d.run("wait 100").contains("menu PermissionMenu | pop -"));
        // An empty answer under 4001 still lets the start go on to the main menu.
        d.activity.onRequestPermissionsResult(4001, new String[0], new int[0]);
        d.until("menu MainMenu", 3000);
        d.stop();
    }

    /** A rooted device stops the start before the server settings; the dialog's OK ends the app. */
    @Test
    public void rootedDeviceStopsTheStart() throws Exception {
        String tags = Build.TAGS;
        try {
            // test-keys in Build.TAGS marks the build as rooted; the finally block restores the
            // original tags.
            ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
            Driver d = new Driver();
            String s = d.start();
            assertTrue(s, s.contains("dialog [Rooted device"));
            // The start stopped before its initialization completed.
            assertFalse(MainController.bCompleteInit);
            assertTrue(d.run("dialog ok").contains("[activity finishing]"));
            d.stop();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }

    /** An emulator, a macro app or a clone app shows its dialog, whose OK ends the app. */
    @Test
    public void emulatorMacroAndCloneAppsStopTheStart() throws Exception {
        String[][] cases = {{"com.bluestacks.appplayer", "Emulator detected"}, {"com.example.automacro.free", "Macro app detected"},
                {"com.lbe.parallel.intl", "Cloned app detected"}};
        for (String[] c : cases) {
            // Each package also gets a launcher entry before a fresh start.
            install(c[0], true);
            Driver d = new Driver();
            d.start();
            String s = d.until("dialog [" + c[1], 3000);
            // Another 300 ms of frames shows whether the flow carries on behind the dialog.
            d.play(300);
            if (c[1].startsWith("Cloned")) {
                // the clone dialog names the user and does not stop the flow behind it
                assertTrue(s, s.contains("(ID: " + d.mc().serverController.userInfo.id + ")"));
                assertTrue(d.screen(), d.screen().contains("menu PermissionMenu"));
            } else {
                // "menu -" means no menu was set up behind the dialog.
                assertTrue("the permission screen must not come: " + d.screen(), d.screen().contains("menu - "));
            }
            assertTrue(d.run("dialog ok").contains("[activity finishing]"));
            d.stop();
            // Each case deletes its package, so the next start sees only its own.
            pm().deletePackage(c[0]);
        }
    }

    /** After the main screen: maintenance, promotion coupon, version, block, old app, notices, in this order. */
    @Test
    public void checksAfterMainComeInOrder() throws Exception {
        // A new device, the old app and version 0 together raise every gate at once.
        Driver.newDevice();
        install(OLD_APP, false);
        pm().getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        Driver d = new Driver();
        String id = null;
        try {
            d.start();
            d.until("pop Permission request", 5000);
            id = d.mc().serverController.userInfo.id;
            // Maintenance and the block on this user are set while the permission popup waits,
            // before the checks after the main screen read them.
            Define.bServerChecking = true;
            Define.blockList.add(id);
            d.run("tap 610 800");
            d.run("permission grant");
            String s = d.until("menu MainMenu", 5000);
            assertEquals(Arrays.asList("Server maintenance", "Update required", "Blocked", "Remove old app", "Welcome"), popTitles(d));
            assertTrue(s, s.contains(Define.serverCheckingEN));
            assertEquals("the new user's promotion coupon", "PRO", d.mc().serverController.userInfo.couponList.get(0).type);
            // OK on the maintenance popup, first in line, finishes the app.
            assertTrue(d.run("tap 610 800").contains("[activity finishing]"));
        } finally {
            // These statics are reset even when an assertion fails, since later tests in the
            // sandbox share them.
            Define.bServerChecking = false;
            Define.blockList.remove(id);
            d.stop();
        }
    }

    /** Prices, pass, notices and texts follow the device's country; a notice with the id "test" is never listed. */
    @Test
    public void setDefineFollowsTheLocale() throws Exception {
        StringBuilder text = new StringBuilder();
        // Lines starting with # are dropped, because JSON has no comments.
        for (String l : Files.readAllLines(Path.of("stubs/backend/define.json")))
            if (!l.startsWith("#")) text.append(l).append('\n');
        // as the stand-in serves it, to put back what a start had set
        String served = Define.serverUrl == null ? null : text.toString().replace("{base}", Define.serverUrl.replace("WALLET/", ""));
        JSONObject json = new JSONObject(text.toString());
        // A notice with id "test" and country US is put first, so the tests can check that it is
        // never listed.
        json.getJSONArray("noticeList").put(0, new JSONObject("{id: 'test', title: 'T', body: '', country: 'US'}"));
        Locale locale = Define.locale;
        try {
            // Korea selects the Korean purchase list, pass price and ranking text. Its single
            // notice is "roulette".
            Define.locale = Locale.KOREA;
            Define.setDefine(json);
            assertSame(Define.inAppListKor, Define.inAppList);
            assertEquals("5500", Define.inAppPass.src);
            assertEquals(json.getString("rankingInitKR"), Define.rankingInitText);
            assertEquals("roulette", Define.noticeList.get(0).id);
            assertEquals(1, Define.noticeList.size());

            // US keeps two notices chained through nextNotice; the last one's link is null.
            Define.locale = Locale.US;
            Define.setDefine(json);
            assertSame(Define.inAppListEng, Define.inAppList);
            assertEquals("4.99", Define.inAppPass.src);
            assertEquals(json.getString("textBP_en"), Define.textBP);
            assertEquals(2, Define.noticeList.size());
            assertSame(Define.noticeList.get(1), Define.noticeList.get(0).nextNotice);
            assertNull(Define.noticeList.get(1).nextNotice);
            assertFalse(Define.bServerChecking);
            assertEquals(json.getJSONObject("bServerChecking").getString("EN"), Define.serverCheckingEN);

            // Vietnam selects its own purchase list and pass price. Its first notice is
            // "welcome_us".
            Define.locale = new Locale("vi", "VN");
            Define.setDefine(json);
            assertSame(Define.inAppListVN, Define.inAppList);
            assertEquals("110000", Define.inAppPass.src);
            assertEquals("welcome_us", Define.noticeList.get(0).id);

            // whole numbers in a gauge list are read as decimals; a missing key fails the whole reply
            json.put("minusGage", new JSONArray("[0, 0.5, 1]"));
            Define.setDefine(json);
            assertEquals(Arrays.asList(0.0, 0.5, 1.0), Define.minusGage);
            // Without maxCoupon, setDefine throws JSONException.
            json.remove("maxCoupon");
            assertThrows(JSONException.class, () -> Define.setDefine(json));
        } finally {
            Define.locale = locale;
            // The served settings are applied again, so later tests see what a start had set.
            if (served != null) Define.setDefine(new JSONObject(served));
        }
    }
}
