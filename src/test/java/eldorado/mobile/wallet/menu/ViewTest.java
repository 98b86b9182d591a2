package eldorado.mobile.wallet.menu;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.driver.Driver;
import eldorado.mobile.wallet.gl.DynamicHandle;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.view.ScrollView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.menu.MenuView;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;

import static org.junit.Assert.*;

/** The menu and view rules every screen rests on: the act queue, menu switches, popups, text, touch and scrolling. */
@RunWith(RobolectricTestRunner.class)
public class ViewTest {
    Driver d = new Driver();

    @After
    public void stop() {
        d.stop();
    }

    private int usedHandles() {
        int n = 0;
        for (DynamicHandle h : d.mc().textureManager.dHandles) if (!h.isEnable()) n++;
        return n;
    }

    @Test
    public void actQueueMenuSwitchAndPopupTeardown() throws Exception {
        MainScreenTest.toMain(d);
        MainController mc = d.mc();
        MenuController m = mc.menuController;
        // an act queued again while it runs runs again on the next pass
        int[] runs = {0};
        mc.addEvent(new Act() {
            @Override
            public void run() {
                if (++runs[0] == 1) mc.addEvent(this);
            }
        });
        d.run("wait 200");
        assertEquals(2, runs[0]);

        // the open menu chosen again leaves no loading dialog up
        m.startMenu(m.mainMenu, m.mainMenu, null);
        String s = d.run("wait 100");
        assertFalse(s, s.contains("dialog"));

        // a closed popup gives back the textures it took
        int used = usedHandles();
        assertTrue(d.run("back").contains("pop Exit"));
        assertTrue(d.run("tap 510 800").contains("pop -"));
        assertEquals(used, usedHandles());
    }

    @Test
    public void textTouchAndScrollRules() throws Exception {
        MainScreenTest.start(d);
        MainController mc = d.mc();
        // a new size or alignment draws the text again
        int[] renders = {0, 0};
        TextView tv = new TextView(0, 0, 200, 40, mc) {
            @Override
            public void setText(String text, int size, int color) {
                if (text != null) renders[0]++;
                super.setText(text, size, color);
            }
        };
        tv.setText("abc", 20);
        tv.setFontSize(30);
        tv.setAlign(Paint.Align.LEFT);
        assertEquals(3, renders[0]);
        TextBox tb = new TextBox(-1, 0, 0, 200, 80, mc) {
            @Override
            public void setText(String text, int size, int color) {
                if (text != null) renders[1]++;
                super.setText(text, size, color);
            }
        };
        tb.setText("a\nb", 20);
        tb.setAlign(Paint.Align.LEFT);
        assertEquals(2, renders[1]);

        // a button of a menu list greys out
        MenuView menu = new MenuView(0, 0, 300, 200, mc);
        TextView item = new TextView(0, 0, 300, 100, mc);
        menu.addMenu(item, 100);
        menu.disableBtn(item);
        assertEquals(Color.GRAY, item.textColor);

        // the press effect: a move inside the view keeps the original scale to return to
        View v = new View(-1, 100, 100, 200, 100, mc);
        v.setEnableDownEffect(true);
        v.onTouchDown(150, 150);
        v.onTouchMove(160, 150);
        assertEquals(v.selectEffectScale, v.scale, 0);
        v.onTouchUp();
        assertEquals(1f, v.scale, 0);

        // an empty list can be dragged; a removed row's buttons are no longer touched
        ScrollView list = new ScrollView(Color.WHITE, 0, 100, 720, 500, mc, ScrollView.TYPE_SCROLL_VERTICAL, 0, 100);
        list.onTouch(new TouchEvent(MotionEvent.ACTION_DOWN, 300, 300, 0));
        list.onTouch(new TouchEvent(MotionEvent.ACTION_MOVE, 300, 250, 0));
        list.onTouch(new TouchEvent(MotionEvent.ACTION_UP, 300, 250, 0));
        View row = new View(-1, 0, 0, 720, 100, mc), button = new View(-1, 500, 20, 100, 60, mc);
        button.setAct(new Act() {
        });
        row.addView(button);
        list.addItem(row);
        assertEquals(2, list.touchList.size());
        list.removeItem(row);
        assertTrue(list.touchList.isEmpty());
    }
}
