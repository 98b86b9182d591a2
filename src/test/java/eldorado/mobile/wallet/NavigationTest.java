/*
 * Robolectric tests of the back button, the exit popup and the notice chain, read from Driver
 * screen dumps in which "menu X | pop Y" names the current menu and popup, and "pop -" means none
 * is open. One test goes from the permission popup through the main screen's submenus and checks
 * that back returns to MainMenu each time, then exits. Another adds an update notice to the shared
 * static Define.noticeList and removes it in finally. The last checks Notice.isUpdate against the
 * app's version for several version pairs.
 */
package eldorado.mobile.wallet;

import android.Manifest;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.notice.Notice;

import static eldorado.mobile.wallet.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Back and exit, and the notices. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** Opens a menu with the taps, goes back and expects the main screen without an exit popup. */
    private static void backFrom(Driver d, String menu, String... taps) throws Exception {
        // Waits up to 2 s for the target menu, because a tap may open it only after a popup or a
        // frame.
        for (String t : taps) d.run("tap " + t);
        d.until("menu " + menu, 2000);
        String s = d.run("back");
        // A back that raised the exit popup here would show "pop Exit" instead of "pop -" and
        // fail.
        assertTrue(menu + ": " + s, s.contains("menu MainMenu | pop -"));
    }

    @Test
    public void backClosesPopupsReturnsToMainAndExitSaves() throws Exception {
        Driver.newDevice();
        Driver d = toPermission();
        // The permission request cannot be cancelled, so back leaves it open.
        assertTrue("a popup that can't be cancelled stays", d.run("back").contains("pop Permission request"));
        // Its OK at 610 800 leads to the system permission request, which the next command grants.
        d.run("tap 610 800");
        d.run("permission grant");
        d.until("pop Welcome", 5000);
        assertTrue(d.run("back").contains("menu MainMenu | pop -"));
        // tap 49 49 opens the dropdown, recognised in the dump by its Ranking entry.
        assertTrue(d.run("tap 49 49").contains("\"Ranking\""));
        String s = d.run("back");
        assertTrue("back closes the dropdown first: " + s, s.contains("menu MainMenu | pop -") && !s.contains("\"Ranking\""));
        // the name editor (a default name may be changed)
        d.run("tap 49 49");
        d.run("tap 270 160");
        // The dropdown item at 270 160 raises a popup whose OK at 610 800 opens the text editor.
        assertTrue(d.run("tap 610 800").contains("edit "));
        s = d.run("back");
        assertTrue("back closes the name editor: " + s, s.contains("menu MainMenu | pop -") && !s.contains("edit "));

        backFrom(d, "SendMenu", "623 909");
        backFrom(d, "RankingMenu", "49 49", "270 60");
        backFrom(d, "PassMenu", "49 49", "270 260");
        backFrom(d, "PaymentMenu", "582 771");
        backFrom(d, "RouletteMenu", "520 330", "610 800");
        backFrom(d, "EggMenu", "216 340");
        d.mc().serverController.userInfo.name = "walker";
        backFrom(d, "SendNameMenu", "49 49", "270 360");

        // With nothing open on the main screen back raises the exit popup; its cancel at 510 800
        // and its OK at 610 800 are tried in turn.
        assertTrue(d.run("back").contains("pop Exit"));
        assertTrue("cancel keeps the app", d.run("tap 510 800").contains("menu MainMenu | pop -"));
        d.run("back");
        assertTrue(d.run("tap 610 800").contains("[activity finishing]"));
        String id = d.mc().serverController.userInfo.id;
        waitSaved(d, id, "||walker"); // exit saved the user
        d.stop();
    }

    /**
     * OK shows the next notice; "never again" keeps a notice away on the next start, also from the OK chain; an update
     * notice's button opens the store and ends the app.
     */
    @Test
    public void noticesInTurnNeverAgainAndUpdate() throws Exception {
        Driver d = toMain();
        // The Welcome notice may appear some frames after the main screen.
        d.until("pop Welcome", 3000);
        // OK on Welcome shows the next notice in the chain, Roulette; the button at 185 800 marks
        // it never again and closes it.
        assertTrue(d.run("tap 610 800").contains("pop Roulette"));
        assertTrue(d.run("tap 185 800").contains("pop -"));
        d.stop();

        // Denying READ_PHONE_STATE makes the second start stop at the permission popup again, so
        // the notices follow the grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Driver d2 = toPermission();
        // The id update_9.0.0 makes the notice an update for any app version below 9.0.0; linking
        // it after the last notice lets OK reach it.
        Notice update = new Notice(new JSONObject("{id: 'update_9.0.0', title: 'New version', body: 'Get it', country: 'US'}"));
        Notice last = Define.noticeList.get(Define.noticeList.size() - 1);
        last.nextNotice = update;
        Define.noticeList.add(update);
        try {
            d2.run("tap 610 800");
            d2.run("permission grant");
            String s = d2.until("menu MainMenu | pop Welcome", 5000);
            // The first notice shown is not the update one, so there is no Update button yet.
            assertFalse(s, s.contains("\"Update\""));
            s = d2.run("tap 610 800");
            assertTrue("the notice marked never again is skipped: " + s, s.contains("pop New version") && s.contains("\"Update\""));
            // The update button at 485 800 finishes the activity and starts an activity whose data
            // is Define.appLinkUri.
            assertTrue(d2.run("tap 485 800").contains("[activity finishing]"));
            Intent store = shadowOf(d2.activity).getNextStartedActivity();
            assertEquals(Define.appLinkUri, store.getDataString());
        } finally {
            // noticeList and nextNotice are static and shared with later tests, so the added
            // notice is unlinked even when an assertion fails.
            Define.noticeList.remove(update);
            last.nextNotice = null;
            d2.stop();
        }
    }

    /** An update notice asks for an update only when its version is above the app's. */
    @Test
    public void noticeVersionComparison() throws Exception {
        String version = Define.versionName;
        try {
            // Versions compare part by part as numbers, so 1.10.0 is above 1.9.9 though smaller as
            // a string, and an id without the update_ prefix is never an update.
            String[][] cases = {{"1.2.3", "update_1.2.4", "true"}, {"1.2.3", "update_1.3.0", "true"}, {"1.2.3", "update_1.2.3", "false"},
                    {"1.2.3", "update_1.1.9", "false"}, {"1.2.3", "welcome", "false"},
                    {"1.10.0", "update_2.0.0", "true"}, {"1.10.0", "update_1.9.9", "false"}};
            for (String[] c : cases) {
                Define.versionName = c[0];
                Notice n = new Notice(new JSONObject().put("id", c[1]).put("title", "").put("body", "").put("country", "US"));
                assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), n.isUpdate());
            }
        } finally {
            Define.versionName = version;
        }
    }
}
