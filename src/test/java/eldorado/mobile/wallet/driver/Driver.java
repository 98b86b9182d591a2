package eldorado.mobile.wallet.driver;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.google.firebase.messaging.RemoteMessage;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.fcm.MyFirebaseMessagingService;
import eldorado.mobile.wallet.gl.MainGLRenderer;
import eldorado.mobile.wallet.gl.MainGLSurfaceView;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuController;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command and of the tests: the backend stand-in, the activity under Robolectric,
 * the GL thread played on the calling thread (one onDrawFrame a frame, the main looper idled between frames by
 * the real time that passed), typed commands and a text print of the screen. Use it inside a Robolectric sandbox:
 * {@code Driver d = new Driver(); d.start(); d.run("permission grant"); d.stop();}
 * The sandbox needs the shadow {@link ToastView} (robolectric.properties: shadows=...driver.Driver$ToastView).
 */
public class Driver {
    public static final int WIDTH = 720, HEIGHT = 1280, FRAME_MS = 33;

    /**
     * One backend per sandbox: the app takes the setting once per process (Define.serverUrl stays set), and a
     * sandbox's app classes live on from test to test.
     */
    private static BackendServer shared;
    public BackendServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public MainGLRenderer renderer;
    /** Real time played after each command before the screen is printed. */
    public int settleMs = 300;

    private boolean paused;
    private long lastIdle;
    private int toastsSeen;
    private final Map<Object, Boolean> notesSeen = new IdentityHashMap<>();
    /** The running services by class name, as ActivityManager lists them. */
    public final Map<String, ServiceController<?>> services = new HashMap<>();
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    private int startId;

    public MainController mc() {
        return activity.mainGLSurfaceView.mainController;
    }

    public String start() throws Exception {
        return start(null);
    }

    /** Starts the server, points the app at it, launches the activity (with intent, if given) and plays 1.5 s. */
    public String start(Intent intent) throws Exception {
        if (shared == null) shared = BackendServer.start(0);
        server = shared;
        System.setProperty("wallet.serverUrl", server.baseUrl());
        // visible: the window is attached as on a device, so View.post runs
        controller = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().visible();
        activity = controller.get();
        paused = false;
        Field f = MainGLSurfaceView.class.getDeclaredField("mRenderer");
        f.setAccessible(true);
        renderer = (MainGLRenderer) f.get(activity.mainGLSurfaceView);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        lastIdle = now();
        play(1500);
        return screen();
    }

    public void stop() {
        if (controller == null || activity.isDestroyed()) return;
        if (!paused) controller.pause();
        controller.stop().destroy();
        // nothing in the app ends its 1 s clock Timer on destroy; left running it speeds up ServerTimer.timestamp later
        mc().serverTimer.stopTimer();
    }

    private static long now() {
        return Instant.now().toEpochMilli();
    }

    /** One frame of the GL thread, then the main looper runs what came due in the real time that passed. */
    public void frame() throws InterruptedException {
        long t = now();
        renderer.onDrawFrame(null);
        long spent = now() - t;
        if (spent < FRAME_MS) Thread.sleep(FRAME_MS - spent);
        long n = now();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, n - lastIdle)));
        lastIdle = n;
        services();
    }

    /** Android's part for the services the app starts (CrackService): each start reaches the one running instance. */
    private void services() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // the list also holds bindService intents (the billing bind): only the app's own services run here
            if (i.getComponent() == null) continue;
            String name = i.getComponent().getClassName();
            ServiceController<?> s = services.get(name);
            if (s == null) {
                try {
                    s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, s);
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = i.getComponent();
                running.add(info);
                shadowOf(activity.getSystemService(ActivityManager.class)).setServices(running);
            }
            s.withIntent(i).startCommand(0, ++startId);
        }
    }

    /** Plays frames for ms of real time (at least one frame). */
    public void play(long ms) throws InterruptedException {
        long end = now() + ms;
        do frame(); while (now() < end);
    }

    /** Plays frames until done holds; fails after ms. */
    public void until(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = now() + ms; !done.getAsBoolean(); frame())
            if (now() > end) throw new AssertionError("timed out on:\n" + screen());
    }

    /** Plays frames until the screen shows want (fails after ms); returns that screen. */
    public String until(String want, long ms) throws InterruptedException {
        String[] s = new String[1];
        until(() -> (s[0] = screen()).contains(want), ms);
        return s[0];
    }

    /** A device the backend has not seen: its advertising id comes from ANDROID_ID. */
    public static void newDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString());
    }

    /** One request to the backend stand-in as the app sends it: body (K=V&K=V) posted to name.php; the answer trimmed. */
    public String post(String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + name + ".php").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** The stand-in's address with a port nothing listens on. */
    public static String deadUrl() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/WALLET/";
        }
    }

    /** Runs one typed command, plays settleMs and returns the printed screen. */
    public String run(String command) throws Exception {
        String[] a = command.trim().split("\\s+", 3);
        switch (a[0]) {
            case "tap": tap(Float.parseFloat(a[1]), Float.parseFloat(a[2])); break;
            case "drag": drag(command.trim().split("\\s+")); break;
            case "back": activity.onBackPressed(); break;
            case "type": edit(a[1]).setText(a.length > 2 ? a[2] : ""); break;
            case "done": edit(a[1]).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
            case "permission": permission(a[1].equals("grant")); break;
            case "result":
                shadowOf(activity).callOnActivityResult(Integer.parseInt(a[1]), Integer.parseInt(a[2]), null);
                break;
            case "dialog": dialog(a[1].equals("ok")); break;
            case "pause": controller.pause(); paused = true; break;
            case "resume": controller.resume(); paused = false; break;
            case "wait": play(Long.parseLong(a[1])); break;
            // the device's part: the app started again from its icon, a push from Firebase, packages (un)installed
            case "launch": stop(); start(); break;
            case "push": push(a[1], a.length > 2 ? a[2] : ""); break;
            case "install": install(a[1], a.length > 2 && a[2].equals("launcher")); break;
            case "uninstall": shadowOf(activity.getPackageManager()).deletePackage(a[1]); break;
            case "open": open(); break;
            case "server": server.down = a[1].equals("down"); break;
            default: throw new IllegalArgumentException("unknown command: " + command);
        }
        play(settleMs);
        return screen();
    }

    /** `push LANG TITLE | MESSAGE` (LANG - for none; without '|' all is the message): FCM hands it to the app's service. */
    public static void push(String lang, String text) {
        Map<String, String> data = new HashMap<>();
        String[] t = text.split("\\s*\\|\\s*", 2);
        if (!lang.equals("-")) data.put("lang", lang);
        if (t.length > 1) data.put("title", t[0]);
        data.put("message", t[t.length - 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** Installs a package; with launcher it also shows in the launcher, as apps that a person starts do. */
    public static void install(String pkg, boolean launcher) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(p);
        if (!launcher) return;
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = pkg + ".Main";
        r.activityInfo.applicationInfo = p.applicationInfo;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), r);
    }

    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.mainGLSurfaceView.onTouchEvent(down);
        activity.mainGLSurfaceView.onTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** `drag X1 Y1 X2 Y2`: down at the first point, ten moves along the line a frame apart, up at the second. */
    public void drag(String[] a) throws InterruptedException {
        float x1 = Float.parseFloat(a[1]), y1 = Float.parseFloat(a[2]), x2 = Float.parseFloat(a[3]), y2 = Float.parseFloat(a[4]);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(t, t + i * FRAME_MS, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
            activity.mainGLSurfaceView.onTouchEvent(e);
            e.recycle();
            frame();
        }
    }

    /** A tap on the app's last notification: the app starts again with the notification's content intent. */
    public void open() throws Exception {
        List<Notification> all = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        if (all.isEmpty()) throw new IllegalStateException("no notification");
        Intent i = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        stop();
        start(i);
    }

    public EditText edit(String idName) {
        return (EditText) activity.findViewById(id(idName));
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Answers the last permission request, granting or denying its permissions in the shadow application too. */
    public void permission(boolean grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        if (r == null) throw new IllegalStateException("no permission request");
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(r.requestedPermissions);
        int[] res = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(res, grant ? 0 : -1);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
    }

    public Dialog openDialog() {
        Dialog d = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) if (x.isShowing()) d = x;
        return d;
    }

    public void dialog(boolean ok) {
        Dialog d = openDialog();
        if (d == null) throw new IllegalStateException("no dialog");
        int which = ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        android.view.View b;
        if (d instanceof androidx.appcompat.app.AlertDialog) b = ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        else if (d instanceof android.app.AlertDialog) b = ((android.app.AlertDialog) d).getButton(which);
        else b = d.findViewById(id(ok ? "btn_ok" : "btn_cancel"));
        if (b == null || b.getVisibility() != android.view.View.VISIBLE) throw new IllegalStateException("no such button");
        b.performClick();
    }

    /** What the screen shows: menu, popup, GL views, logo, edits, dialogs, new toasts, notifications, started activities. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        if (activity.isFinishing()) s.append("[activity finishing]\n");
        MainController mc = mc();
        MenuController m = mc.menuController;
        Menu cur = m.curMenu;
        s.append("menu ").append(cur == null || cur == m ? "-" : cur.getClass().getSimpleName());
        s.append(" | pop ").append(m.curPop == null || m.curPop.curView == null ? "-" : m.curPop.curView.title.text);
        s.append(" | init ").append(MainController.bCompleteInit).append('\n');
        if (MainController.bCompleteInit) {
            Map<Integer, String> names = new HashMap<>();
            if (TextureManager.handleMap != null)
                for (Map.Entry<String, Integer> e : TextureManager.handleMap.entrySet()) names.put(e.getValue(), e.getKey());
            if (cur != null && cur != m) {
                List<View> roots = new ArrayList<>();
                extra(cur, "scrollView", roots);
                roots.addAll(cur.drawList);
                extra(cur, "tbBottom", roots);
                for (View v : roots) views(v, names, "  ", s);
            }
            if (m.actionBar != null) views(m.actionBar, names, "  bar ", s);
            if (m.curPop != null) {
                for (View v : m.curPop.drawList) views(v, names, "  pop ", s);
                if (m.curPop.curView != null) views(m.curPop.curView, names, "  pop ", s);
            }
        }
        android.view.View logo = activity.findViewById(id("container_logo"));
        if (logo != null && logo.getVisibility() == android.view.View.VISIBLE) s.append("logo\n");
        edits(activity.getWindow().getDecorView(), s);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            List<String> t = new ArrayList<>();
            texts(d.getWindow().getDecorView(), t);
            s.append("dialog ").append(t).append('\n');
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++)
            s.append("toast \"").append((String) ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text")).append("\"\n");
        // activities the app started (the uninstall prompt, the store page), as the device would show them
        for (Intent i : ReflectionHelpers.<List<Intent>>getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivities"))
            if (notesSeen.put(i, true) == null) s.append("activity ").append(i.getAction()).append(' ').append(i.getDataString()).append('\n');
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notesSeen.put(n, true) != null) continue;
            s.append("notification \"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        return s.toString();
    }

    private static void extra(Menu menu, String field, List<View> roots) {
        try {
            Object v = menu.getClass().getField(field).get(menu);
            if (v instanceof View) roots.add((View) v);
        } catch (ReflectiveOperationException e) {
            // this menu draws no such view
        }
    }

    /** One line per visible on-screen view that shows an image, a colour or a text; children below it. */
    private static void views(View v, Map<Integer, String> names, String ind, StringBuilder s) {
        if (!v.visible || !v.checkInsideScreen()) return;
        String img = v.curHandle == -1 ? null : names.get(v.curHandle);
        String text = v instanceof TextView ? ((TextView) v).text : null;
        if (img != null || text != null || v instanceof RectView) {
            s.append(ind).append(v.getClass().getSimpleName()).append(" [").append(Math.round(v.getAbsX())).append(',')
                    .append(Math.round(v.getAbsY())).append(' ').append(Math.round(v.width)).append('x')
                    .append(Math.round(v.height)).append(']');
            if (img != null) s.append(' ').append(img);
            if (text != null) s.append(" \"").append(text.replace("\n", "\\n")).append('"');
            s.append('\n');
        }
        for (View c : v.childList) views(c, names, ind + " ", s);
    }

    private void edits(android.view.View v, StringBuilder s) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof EditText && v.getId() != android.view.View.NO_ID)
            s.append("edit ").append(activity.getResources().getResourceEntryName(v.getId())).append(" \"")
                    .append(((EditText) v).getText()).append("\"\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), s);
    }

    private static void texts(android.view.View v, List<String> out) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString().replace("\n", "\\n"));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Robolectric's Toast gives no view, where Android (target SDK below 30) gives the default one;
     * MainController.showToast reads it.
     */
    @Implements(Toast.class)
    public static class ToastView extends ShadowToast {
        private android.view.View view;

        @Implementation
        protected android.view.View getView() {
            android.view.View v = super.getView();
            if (v != null) return v;
            if (view == null) view = new android.widget.TextView(RuntimeEnvironment.getApplication());
            return view;
        }
    }

    /** The start command's session: commands from the file named by driver.file, or from standard input. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ToastView.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Driver d = new Driver();
            System.out.print(d.start());
            String file = System.getProperty("driver.file");
            BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                if (line.equals("quit")) break;
                try {
                    System.out.print(d.run(line));
                } catch (Throwable t) {
                    for (Throwable c = t; c != null; c = c.getCause()) {
                        System.out.println("error: " + c);
                        StackTraceElement[] st = c.getStackTrace();
                        for (int i = 0; i < Math.min(12, st.length); i++) System.out.println("    at " + st[i]);
                    }
                }
            }
            d.stop();
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("driver.file", args[0]);
        org.junit.runner.Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
