/*
 * Robolectric tests that drive the app through a Driver: taps, typing and edit-field commands
 * return a text trace of the screen, and d.post sends server requests whose answers are compared
 * with what the menus hold. Most tests first reach the app with toMain or start from
 * MainScreenTest, then act and check. The ranking and nickname tests cross-check menu state
 * against the server, and the last two call Ranking, MyRanking and NameController directly.
 * Define's static name-word lists are saved per instance and restored after every test, because
 * nameWordRules replaces them.
 */
package eldorado.mobile.wallet.menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.menu.egg.MyRanking;
import eldorado.mobile.wallet.menu.main.NameController;
import eldorado.mobile.wallet.menu.ranking.RankingMenu;
import eldorado.mobile.wallet.ranking.Ranking;
import eldorado.mobile.wallet.user.UserInfo;

import static eldorado.mobile.wallet.menu.MainScreenTest.*;
import static org.junit.Assert.*;

/** The ranking, the nickname and the name code to the partner app, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RankingNameTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Driver.
     */
    Driver d = new Driver();
    /**
     * Saved when the instance is built, before any test runs. nameWordRules assigns new lists
     * rather than changing these, so keeping the references is enough to undo it.
     */
    ArrayList<String> names = Define.exceptionNames, contains = Define.exceptionNameContains;

    @After
    public void stop() {
        // Define is static and shared by every test in the JVM, so without this restore later
        // tests would see the replaced word lists.
        Define.exceptionNames = names;
        Define.exceptionNameContains = contains;
        d.stop();
    }

    /**
     * Gives "T" plus a six-digit number from 100000 to 999999. For example, nextInt giving 23456
     * yields "T123456": seven characters, starting with a letter and with no spaces.
     */
    static String name() {
        return "T" + (100000 + new Random().nextInt(900000));
    }

    @Test
    public void rankingListShowsOwnRowAndEventDescription() throws Exception {
        toMain(d);
        String id = d.mc().serverController.userInfo.id;
        // Gives this user a ranking record so the list has a row of their own.
        d.post("put_ranking", "HOST_ID=" + id + "&NAME=guest&COUNTRY=US&RECORD=8000&TOUCH=30&EGG_ID=x");
        d.run("tap 49 49");
        String s = d.run("tap 200 64");
        RankingMenu r = d.mc().menuController.rankingMenu;
        assertSame(r, d.mc().menuController.curMenu);
        Ranking mine = null;
        // The last row flagged as mine wins. If none is flagged, mine stays null and the next line
        // fails the test with an exception.
        for (Ranking x : r.rankingList) if (x.myRank) mine = x;
        assertEquals(id, mine.id);
        // The server's rank for this id must match the row's rank, compared as text.
        assertEquals(d.post("get_my_ranking", "HOST_ID=" + id), "" + mine.rank);
        assertTrue(s, s.contains("\"" + id + "\"") && s.contains(Define.rankingInitText));
        s = d.run("tap 620 49");
        assertTrue(s, s.contains("| pop Ranking event") && s.contains(Define.rankingEventDesEng));
    }

    @Test
    public void nicknameRulesThenSetShownRankedAndOnlyOnce() throws Exception {
        toMain(d);
        UserInfo u = d.mc().serverController.userInfo;
        d.post("put_ranking", "HOST_ID=" + u.id + "&NAME=guest&COUNTRY=US&RECORD=7000&TOUCH=30&EGG_ID=x");
        String taken = name(), mine = name();
        // Split on "||", this data puts taken at index 10, the field BackendServer's put_user_data
        // keeps as the name that check_name compares. This makes taken a name held by someone
        // else.
        d.post("put_user_data", "HOST_ID=9" + taken + "&DATA=||||1.0.0||0||0||||0||||0||0||" + taken + "&LOG=x");
        d.run("tap 49 49");
        d.run("tap 200 164");
        String s = d.run("tap 610 800");
        assertTrue(s, s.contains("edit edit_name \"\""));
        // Pairs of typed input and the toast it must raise.
        String[][] refused = {{"", "Enter a name without spaces."}, {"ab cd", "Enter a name without spaces."},
                {"admin1", "This name cannot be used."}, {"a-b", "This name cannot be used."}, {taken, "This name is already taken."}};
        for (String[] r : refused) {
            d.run("type edit_name " + r[0]);
            s = d.run("done edit_name");
            // A refused name must leave the user on the default name.
            assertTrue(s, s.contains("toast \"" + r[1] + "\"") && u.isDefaultName());
        }
        d.run("type edit_name " + mine);
        s = d.run("done edit_name");
        assertTrue(s, s.contains("toast \"Your name has been changed.\"") && s.contains("\"Name " + mine + "\""));
        assertEquals(mine, u.name);
        // The ranking row has the form rank,id,record,touch,name,country, so the name that was
        // first posted as guest must now read mine in this user's row.
        assertTrue(d.post("get_ranking_list", "").contains("," + u.id + ",7000,30," + mine + ","));
        s = d.run("tap 360 1187");
        // A second change is refused before any Name popup opens.
        assertTrue(s, s.contains("toast \"You have already changed your name.\"") && !s.contains("| pop Name"));
    }

    @Test
    public void nameCodeGoesToPartnerApp() throws Exception {
        toMain(d);
        d.run("tap 49 49");
        d.run("tap 200 364");
        d.run("tap 610 800");
        String mine = name();
        d.run("type edit_name " + mine);
        String s = d.run("done edit_name");
        assertSame(d.mc().menuController.sendNameMenu, d.mc().menuController.curMenu);
        assertTrue(s, s.contains("edit edit_tvcode \"\""));
        d.run("type edit_tvcode 999");
        s = d.run("done edit_tvcode");
        assertTrue(s, s.contains("toast \"Could not send your name. Check the code.\""));
        // The code is typed with spaces around it, and those spaces must not stop it from being
        // accepted.
        d.run("type edit_tvcode  654321 ");
        s = d.run("done edit_tvcode");
        assertTrue(s, s.contains("toast \"Your name has been sent.\""));
        assertSame(d.mc().menuController.mainMenu, d.mc().menuController.curMenu);
    }

    @Test
    public void rankingEntriesAndRecordBox() throws Exception {
        // Fields are comma separated in the order rank, id, record, touch count, name, country.
        // With only four fields given, name and country stay null.
        Ranking full = new Ranking("3,100002,54540,120,Tiger7,KR"), bare = new Ranking("4,100003,60000,99");
        assertEquals("3 100002 54540 120 Tiger7 KR", full.rank + " " + full.id + " " + full.record + " " + full.touchCnt + " " + full.name + " " + full.country);
        assertTrue(bare.rank == 4 && bare.touchCnt == 99 && bare.name == null && bare.country == null);
        start(d);
        UserInfo u = d.mc().serverController.userInfo;
        MyRanking box = new MyRanking(0, 920, 720, 70, d.mc());
        // a first record, or a better one, is new with its rank; a worse one shows the record only
        String[][] cases = {{"5000", "2:0", "New record!", "Rank 2 05.00s"}, {"6000", "1:7000", "New record!", "Rank 1 06.00s"},
                {"9000", "2:7000", "My record", "09.00s"}};
        // c[0] is the user's record in milliseconds, and c[1] is the reply "rank:previous record".
        // A lower time is better: 6000 against 7000 is new, 9000 against 7000 is not, and a
        // previous record of 0 means none. 5000 shows as "05.00s".
        for (String[] c : cases) {
            u.eggRecord = Long.parseLong(c[0]);
            box.setRanking(c[1]);
            assertEquals(c[2], box.tvTitle.text);
            // Trimming and collapsing space runs makes the check ignore padding used for layout.
            assertEquals(c[3], box.tvRecord.text.trim().replaceAll(" +", " "));
        }
    }

    @Test
    public void nameWordRules() {
        Define.exceptionNames = new ArrayList<>(List.of("admin", "운영자"));
        Define.exceptionNameContains = new ArrayList<>(List.of("관리자", ""));
        // checkWrongWord works here with a null argument to the constructor.
        NameController n = new NameController(null);
        // "Admin" passes while "admin" is listed, so the listed-word check is case-sensitive. "관리"
        // passes because it is only part of a contained word. The empty entry in the contains list
        // does not refuse every name.
        for (String ok : new String[]{"Tiger7", "호랑이7", "ㄱㄴㄷ", "관리", "Admin"}) assertTrue(ok, n.checkWrongWord(ok));
        // A listed word refuses a name that contains it, as "xadminx" shows. A contained word also
        // refuses a name holding its letters with others between them, or in reverse order.
        for (String bad : new String[]{"", "a-b", "tiger!", "ㅏㅑ", "xadminx", "운영자님", "관x리x자", "자리관"}) assertFalse(bad, n.checkWrongWord(bad));
    }
}
