/*
 * Hosts the GL surface in MainActivity and forwards input to MainController. The constructor
 * builds the controller and renderer and renders continuously. Touches, back presses and
 * permission results are wrapped in Act objects with their data in tags and queued through
 * mainController.addEvent, so the controller handles them later in its own loop rather than on the
 * UI thread. Key and activity results are passed on directly instead. Touch handling first filters
 * releases that come too quickly after one another and can track several pointers when the static
 * bMultiTouch is set.
 */
package eldorado.mobile.wallet.gl;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;

import java.util.ArrayList;

public class MainGLSurfaceView extends GLSurfaceView {

    public static String TAG = "GLSurfaceView";

    /**
     * Time of the last release seen by checkMacroTouch; 0 at start, so the first release never
     * counts as a macro.
     */
    public long preTime;
    /**
     * Latched once a macro touch has been reported, so the server hears about it once per view.
     */
    public boolean bSendMacroTouch;
    /**
     * When false, checkMacroTouch always answers no and leaves preTime unchanged.
     */
    public boolean bCheckMacro;

    // Object
    public Context context;
    public MainActivity activity;
    private MainGLRenderer mRenderer;
    public MainController mainController;
    /**
     * Pointers currently down in multi-touch mode, matched through TouchEvent equality.
     */
    public ArrayList<TouchEvent> multiList;

    // Multi Touch
    public static Boolean bMultiTouch = false;
    /**
     * Shared lock that serialises touch handling across instances, since bMultiTouch is static
     * too.
     */
    public static final Object CS_INPUT = new Object();

    // Request codes
    public static final int RC_IAB_BUY_OK = 2011;
    public static final int RC_REMOVE_PRE_APP = 3001;
    public static final int RC_PERMISSION = 4001;

    /**
     * The context must be a MainActivity, because it is cast directly and handed to the
     * controller.
     */
    public MainGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (MainActivity) context;
        setEGLContextClientVersion(2);

        // The controller is created here, before the renderer that needs it; both live as long as
        // this view.
        mainController = new MainController(activity);
        mRenderer = new MainGLRenderer(mainController);
        setRenderer(mRenderer);
        // Continuous mode keeps onDrawFrame running, which both draws and paces the frames.
        setRenderMode(RENDERMODE_CONTINUOUSLY);

        multiList = new ArrayList<TouchEvent>();
        bMultiTouch = false;
        bCheckMacro = true;
        bSendMacroTouch = false;
    }

    /**
     * Forwards only to the controller; GLSurfaceView's own pause handling is not called from here.
     */
    public void onPause() {
        mainController.onPause();
    }

    public void onResume() {
        mainController.onResume();
    }

    public void destroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The macro check runs only for ACTION_UP because of the && short-circuit, so preTime
        // tracks releases, not presses.
        synchronized (CS_INPUT) {
            // A release too soon after the previous one is consumed as a macro touch. The server is
            // told once, because bSendMacroTouch is never set back to false in this class.
            if(event.getAction() == MotionEvent.ACTION_UP && checkMacroTouch()){
                Log.e(TAG, "macro touch");
                if(bSendMacroTouch == false){
                    bSendMacroTouch = true;
                    Log.e(TAG, "bSendMacroTouch false");
                    sendMacroTouch();
                }
                return true;
            }

            // The raw action can still carry pointer-index bits; setMultiEvent masks them off.
            int action = event.getAction();

            // Pointer id 0 stands for the single or primary touch.
            final TouchEvent touchEvent = new TouchEvent(action, event.getX(), event.getY(), 0);

            // In single-touch mode every action, including moves, is forwarded unchanged.
            if (bMultiTouch == false) {
                if( mainController != null) {
                    Act act= new Act() {
                        @Override
                        public void run() {
                            super.run();
                            TouchEvent event = (TouchEvent) getTag("touchEvent");
                            mainController.onTouch(event);
                        }
                    };

                    // The event travels in the act's tag and is read back when the controller runs
                    // the act.
                    act.putTag("touchEvent",touchEvent);
                    mainController.addEvent(act);
                }
            } else {
                setMultiEvent(event, touchEvent);
            }
            return true;
        }// synchronized END.
    }



    /**
     * Skipped while the server link is missing, and the latch was already set, so no report is
     * sent for that view.
     */
    public void sendMacroTouch () {
        if(mainController != null) {
            if(mainController.serverController == null) return;

            Act act= new Act() {
                @Override
                public void run() {
                    super.run();
                    mainController.serverController.updateMacroTouch("메뉴 매크로 감지");
                }
            };

            mainController.addEvent(act);
        }
    }

    /**
     * Lets menus switch the rapid-release check off and on.
     */
    public void setCheckMacro(boolean bCheckMacro){
        this.bCheckMacro = bCheckMacro;
    }

    // 이전 터치와의 간격이 Define.touchMacroTime 보다 짧으면 매크로로 판단
    public boolean checkMacroTouch () {

        // Returning before preTime is updated means that turning the check back on compares
        // against the last release seen while it was on.
        if(bCheckMacro == false) return false;

        long nowTime = System.currentTimeMillis();
        long compareTime = nowTime - preTime;
        // Updated even when a macro is detected, so each release is compared only with the one
        // just before it.
        preTime = nowTime;

        // For example, with a touchMacroTime of 100, releases at 1000 and 1050 are 50 apart and
        // flagged, while a gap of 150 passes.
        return compareTime < Define.touchMacroTime ? true : false;
    }

    /**
     * Tracks pointers in multiList and forwards only the first press, pointer presses and the
     * final release. Pointer releases and moves are not forwarded.
     */
    public void setMultiEvent(MotionEvent event, TouchEvent touchEvent) {
        int pointerCount = event.getPointerCount();
        // Caps how many pointers the POINTER_DOWN scan reads.
        if (pointerCount >= Define.maxMultiTouch) {
            pointerCount = Define.maxMultiTouch;
        }

        // Index of the pointer that caused this action, used only by pointer-up.
        int actionIndex = event.getActionIndex();

        // Used for the DOWN and UP cases; the pointer cases build their own acts.
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                TouchEvent event = (TouchEvent) getTag("touchEvent");
                mainController.onTouch(event);
            }
        };
        // The mask drops the pointer index bits and leaves the plain action.
        int flag = touchEvent.action & MotionEvent.ACTION_MASK;

        switch (flag) {

            // 최초로 들어오는것에 대한 값.  multiList리스트.add
            case MotionEvent.ACTION_DOWN:
                // A press already in the list is not forwarded again.
                if (multiList.contains(touchEvent) == false) {
                    act.putTag("touchEvent", touchEvent);
                    mainController.addEvent(act);
                    multiList.add(touchEvent);
                }
                break;

            // 마지막 손가락이 떼어지면 목록을 비우고 이벤트 전달
            case MotionEvent.ACTION_UP:
                // The last finger leaving resets tracking, so the next gesture starts empty.
                multiList.clear();
                act.putTag("touchEvent", touchEvent);
                mainController.addEvent(act);
                break;

            // 기존 손가락이 눌러진 상태에서 터치 된것에 대한 값.
            case MotionEvent.ACTION_POINTER_DOWN:
                // Rescans every pointer up to the cap, not just the new one, and relies on the
                // contains check to skip those already forwarded.
                for (int i = 0; i < pointerCount; i++) {
                    TouchEvent newEvent = new TouchEvent(MotionEvent.ACTION_DOWN, event.getX(i), event.getY(i), event.getPointerId(i));

                    if (multiList.contains(newEvent) == false) {
                        // One act a pointer, as the act reads its event when it runs.
                        Act pointerAct = new Act() {
                            @Override
                            public void run() {
                                super.run();
                                mainController.onTouch((TouchEvent) getTag("touchEvent"));
                            }
                        };
                        pointerAct.putTag("touchEvent", newEvent);
                        mainController.addEvent(pointerAct);
                        multiList.add(newEvent);
                    }
                }
                break;

            // 기존 손가락이 눌러진 상태에서 터치 떼어진것에
            case MotionEvent.ACTION_POINTER_UP:
                // Built with ACTION_DOWN like the stored entries, so remove can find this
                // pointer's entry through TouchEvent's equals.
                TouchEvent upEvent = new TouchEvent(MotionEvent.ACTION_DOWN, event.getX(actionIndex), event.getY(actionIndex), event.getPointerId(actionIndex));
                // The release itself is not forwarded to the controller.
                multiList.remove(upEvent);
                break;

            // Moves are dropped in multi-touch mode.
            case MotionEvent.ACTION_MOVE:
                break;
        }
    }

    /**
     * Runs on the caller's thread instead of being queued.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(mainController != null) mainController.onKeyDown(keyCode,event);

        // Always false, so the key press is also left to the rest of the view system.
        return false;
    }

    // 기기내 기능 요청 결과 응답 :: 요청 코드에 따라 처리하는 곳이 다름
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes other than these two are ignored here.
        switch(requestCode){
           case RC_IAB_BUY_OK:
                mainController.iabHelper.onActivityResult(requestCode, resultCode, data);
               break;
            case RC_REMOVE_PRE_APP:
                mainController.menuController.onRemoveApp(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Queued so that back handling runs in order with earlier touch events.
     */
    public void onBack() {

        if(mainController != null) {
            Act act= new Act() {
                @Override
                public void run() {
                    super.run();
                    mainController.onBack();
                }
            };

            mainController.addEvent(act);
        }
    }

    /**
     * The arguments go through tags and are read back inside run rather than captured directly.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        Act act= new Act() {
            @Override
            public void run() {
                super.run();
                // The int was boxed into an Integer when stored and is unboxed by this cast.
                final int requestCode = (int)getTag("requestCode");
                final String[] permissions = (String[]) getTag("permissions");
                final int[] grantResults = (int[])getTag("grantResults");
                mainController.menuController.permissionMenu.permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        };

        // The array references are stored, not copied, so the queued act sees any later change to
        // them.
        act.putTag("requestCode", requestCode);
        act.putTag("permissions", permissions);
        act.putTag("grantResults", grantResults);

        mainController.addEvent(act);
    }
}
