/*
 * Base class for the app's screens. init copies shared controllers from MainController; the class
 * then keeps per-frame lists of views to update and draw, delayed acts, a queue of acts posted
 * through addEvent, and the touch state. Input comes in through onTouch, which hit-tests touchList
 * from its top-most entry down. dirName must be set before init, because loadTextures passes it to
 * bindMenu and destroy deletes textures by the same name.
 */
package eldorado.mobile.wallet.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.DelayAct;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.animation.AnimationController;
import eldorado.mobile.wallet.effect.EffectController;
import eldorado.mobile.wallet.egg.EggController;
import eldorado.mobile.wallet.gl.DynamicHandle;
import eldorado.mobile.wallet.gl.MainGLRenderer;
import eldorado.mobile.wallet.gl.ShaderManager;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.server.ServerController;

import java.util.ArrayList;

public abstract class Menu {

    public static String TAG = "Menu";
    /**
     * CS_ACT is a single static lock shared by every Menu; it guards eventList between addEvent
     * and processEvent.
     */
    public static final Object CS_ACT = new Object();

    public String dirName;

    public MainController mainController;
    public MenuController menuController;
    public TextureManager textureManager;
    public FileHandler fileHandler;
    public ShaderManager shaderManager;
    public AnimationController animationController;
    public Resources resources;
    public MainActivity activity;
    public ServerController serverController;
    public Context context;
    public EggController eggController;

    public ActionBar actionBar;
    public TouchManager touchManager;
    public ArrayList<Act> eventList;
    public ArrayList<DynamicHandle> dynamicHandles;
    public ArrayList<View> touchList = new ArrayList<>();
    public ArrayList<View> tempBtnList = new ArrayList<>();
    public ArrayList<View> btnList = new ArrayList<>();
    public MenuParam menuParam;
    public ArrayList<View> drawList;
    public ArrayList<View> updateList;
    public Menu thisMenu;
    public ArrayList<DelayAct> delayActList;
    public ArrayList<DelayAct> finishList;
    public EffectController effectController;

    /**************** onTouch ****************/
    public float preX, preY;
    public float curX, curY;
    public float downX, downY;
    public float upX, upY;
    public float moveX, moveY;
    public float totalMoveX, totalMoveY;
    public View curButton;
    public View preButton;
    public View downView;

    public boolean bMove;
    public float moveLimit;
    /**************** onTouch ****************/

    public boolean isRemained;

    /**
     * The constructor builds only empty lists and the effect controller; the controller fields
     * stay null until init, so code that uses them must not run before it.
     */
    public Menu(final MainController mc) {
        bMove = false;
        moveLimit = 10;
        isRemained = false;

        mainController = mc;
        eventList = new ArrayList<Act>();
        touchList = new ArrayList<View>();
        dynamicHandles = new ArrayList<>();
        menuParam = new MenuParam();
        drawList = new ArrayList<>();
        updateList = new ArrayList<>();
        effectController = new EffectController(mc);

        thisMenu = this;

        delayActList = new ArrayList<>();

        finishList = new ArrayList<>();
    }

    /**
     * init clears the dynamic handles and the update and draw lists, so views registered before
     * init are dropped, and each call makes a fresh TouchManager.
     */
    public void init(MenuParam param) {
        this.menuParam = param;

        menuController = mainController.menuController;
        context = mainController.context;
        activity = mainController.activity;
        textureManager = mainController.textureManager;
        resources = mainController.resources;
        shaderManager = mainController.shaderManager;
        animationController = mainController.animationController;
        fileHandler = mainController.fileHandler;
        serverController = mainController.serverController;
        eggController = mainController.eggController;

        touchManager = new TouchManager(mainController);
        touchManager.init();

        dynamicHandles.clear();

        updateList.clear();
        drawList.clear();

        effectController.init(this);

        // actionBar comes from menuController, so every menu that calls setTitle writes to the
        // same bar.
        actionBar = menuController.actionBar;

        loadTextures();

        mainController.activity.mainGLSurfaceView.setCheckMacro(true);
    }

    public void setTitle(int resId){
        if(actionBar != null) actionBar.setTitle(resId);
    }

    public void setBaseColor(float r, float g, float b){
        // Colour values from 0 to 255 become floats from 0 to 1; for example 51 gives 0.2. These
        // are static fields on MainGLRenderer, so the colour stays in effect after this menu.
        MainGLRenderer.bgR = r / 255f;
        MainGLRenderer.bgG = g / 255f;
        MainGLRenderer.bgB = b / 255f;
    }

    public void addUpdate(View v){
        updateList.add(v);
    }

    public void addDraw(View v){
        drawList.add(v);
    }

    /**
     * addDraw allows duplicates, and remove takes out only the first match.
     */
    public void removeDraw(View v){
        drawList.remove(v);
    }

    /**
     * Duplicates are skipped, so each handle appears once in the list that destroy passes to
     * deleteDynamicHandles.
     */
    public void addDynamicHandle(DynamicHandle dh){
        if(!dynamicHandles.contains(dh)) {
            dynamicHandles.add(dh);
        }
    }

    public void loadTextures() {
        textureManager.bindMenu(dirName);
    }

    /**
     * Each frame updates the views first, then the effects, then the delayed acts.
     */
    public void update(){

        for (int i = 0; i<updateList.size(); i++) {
            updateList.get(i).update();
        }

        effectController.update();

        updateDelayAct();
    }

    /**
     * Finished acts stay in the list and keep receiving update until the next check removes them.
     */
    public void updateDelayAct(){
        for (int i = 0; i<delayActList.size(); i++) {
            delayActList.get(i).update();
        }
    }

    public void setDelayAct(DelayAct da){
        delayActList.add(da);
    }

    public void draw(float[] mvpMatrix){
        for (int i = 0; i<drawList.size(); i++) {
            drawList.get(i).draw(mvpMatrix);
        }
    }

    public void check(){
        effectController.check();

        checkDelayAct();
    }

    /**
     * Finished acts are gathered in finishList and removed in one call, so nothing is removed from
     * delayActList while the loop indexes through it; finishList is then emptied for the next
     * pass.
     */
    public void checkDelayAct(){
        for (int i = 0; i<delayActList.size(); i++) {
            DelayAct da = delayActList.get(i);
            if(da.finish){
                finishList.add(da);
            }
        }

        delayActList.removeAll(finishList);
        finishList.clear();
    }

    public void addEvent(Act r) {

        // A null act is ignored and never queued.
        if(r == null) return;

        synchronized (CS_ACT) {
            eventList.add(r);
        }
    }

    /**
     * Runs acts queued by addEvent. The acts are copied under the lock up front, so acts queued
     * during this pass run on the next one. Returns true if at least one non-null act ran.
     */
    public boolean processEvent() {

        ArrayList<Act> removeAct;
        synchronized (CS_ACT) {
            removeAct = new ArrayList<Act>(eventList);
        }
        int size = removeAct.size();
        boolean bEvent = false;

        for (int t = 0; t < size; t++) {

            Act act = removeAct.get(t);

            if (act == null) {
                Log.e(TAG, "act is null???");
                continue;
            }

            act.run();
            bEvent = true;
        }

        // Only the acts of this pass go; one queued again meanwhile stays for the next pass.
        synchronized (CS_ACT) {
            eventList.subList(0, size).clear();
        }

        return bEvent;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        Log.i("keyCode", "" + keyCode);

        event.getAction();
    }

    /**
     * Returns true only when no popup is showing. With a popup showing it always returns false,
     * and it closes the popup first only when the popup's current view is cancelable.
     */
    public boolean onBack(){
        if(menuController.isPop()){
            if(menuController.curPop.curView.cancelable) {
                menuController.hidePop();
                return false;
            }else{
                return false;
            }
        }

        return true;
    }

    public void onShowPop(){
    }

    public void onHidePop(){

    }

    /**
     * isPop checks curPop directly, while onBack asks menuController.isPop().
     */
    public boolean isPop(){
        return menuController.curPop != null;
    }

    /**
     * Stores the passed list itself, so later addTouch and removeTouch calls change the caller's
     * list.
     */
    public void setTouchList(ArrayList<View> list) {
        touchList = list;
    }

    public void setTouchList(View parent) {
        touchList = parent.getTouchList();
    }

    /**
     * contains relies on View equality, so a view already present is not added twice.
     */
    public void addTouch(final View v) {

        if (!touchList.contains(v)) {
            touchList.add(v);
        }
    }

    /**
     * Removes from touchList every view in v's touch list, then takes v out of that list.
     */
    public void removeTouch(View v) {
        ArrayList<View> tempList = v.getTouchList();
        touchList.removeAll(tempList);

        tempList.remove(v);
    }

    /**
     * On DOWN, picks the top-most hit view and sends it onTouchDown. On MOVE, forwards the
     * position to that view and records the step since the last point: a press at (100, 100) moved
     * to (90, 100) gives moveX = 10, so a positive moveX means a move to the left. On UP, releases
     * that view and activates one hit at both the down point and the up point. Other actions
     * return null.
     */
    public View onTouch(TouchEvent te) {

        View view = null;

        switch (te.getAction()) {
            case MotionEvent.ACTION_DOWN:

                this.downX = te.getX();
                this.downY = te.getY();

                this.downView = activeTouchDown(downX, downY);
                if(this.downView != null) {
                    this.downView.onTouchDown(downX, downY);
                }

                preX = downX;
                preY = downY;

                view = this.downView;
                break;
            case MotionEvent.ACTION_UP:

                upX = te.getX();
                upY = te.getY();

                if(this.downView != null) {
                    this.downView.onTouchUp();
                    this.downView = null;
                }

                totalMoveX = 0;
                totalMoveY = 0;

                // The returned view may differ from the one pressed, or be null when the finger
                // left the view before lifting.
                view = activeTouch(downX, downY, upX, upY);

                break;
            case MotionEvent.ACTION_MOVE:

                curX = te.getX();
                curY = te.getY();

                if(this.downView != null) {
                    this.downView.onTouchMove(curX, curY);
                }

                moveX = preX - curX;
                moveY = preY - curY;

                preX = curX;
                preY = curY;

                view = this.downView;

                break;
        }

        return view;
    }

    /**
     * selectable is checked by both activeTouch and activeTouchDown, so false blocks both the
     * touch down and the activation.
     */
    public void enableAllBtn(boolean bEnable) {
        for (int i = 0; i < touchList.size(); i++) {
            View tb = touchList.get(i);
            tb.selectable = bEnable;
        }
    }

    public View activeTouch(float downX, float downY, float upX, float upY) {

        // The loop runs from the end, so views added later are checked first and win when views
        // overlap.
        for (int i = touchList.size() - 1; i >= 0; i--) {

            View view = touchList.get(i);

            if (view.visible &&
                    view.selectable &&
                    view.isTouched(downX, downY) &&
                    view.isTouched(upX, upY)) {

                Log.i("activate", "view:" + view);

                view.activate();

                return view;
            }
        }
        return null;
    }

    public View activeTouchDown(float downX, float downY) {

        for (int i = touchList.size() - 1; i >= 0; i--) {
            View view = touchList.get(i);

            if (view.visible &&
                    view.selectable &&
                    view.isTouched(downX, downY)) {
                Log.i(TAG, "touchDown " + view);
                return view;
            }
        }

        return null;
    }

    /**
     * Clears the touch and button lists; texture cleanup is skipped if init never ran, because
     * textureManager is set only there.
     */
    public void destroy() {
        touchList.clear();
        btnList.clear();

        if(textureManager != null){
            textureManager.deleteMenu(dirName);
            textureManager.deleteDynamicHandles(dynamicHandles);
        }

        dynamicHandles.clear();

        if(effectController != null) effectController.destroy();
    }

    public void onMove(float x, float y){

    }
}
