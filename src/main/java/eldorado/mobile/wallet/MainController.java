/*
 * Drives app startup, device screening and shutdown, and owns every subsystem controller. The
 * constructor only builds the controllers, and init() starts them in a fixed order that can stop
 * early on a rooted device or a failed server definition fetch. checkEmulator combines the
 * EmulatorDetector result, the installed-package list from makeAppsNames and a shared-folder path
 * check to pick one of three routes: the emulator popup, the macro popup or the permission menu.
 * Per-frame rendering, touches and queued Act events go through menuController, and UI work such
 * as toasts and dialogs is posted through the activity's handler with values carried as tags.
 * finish() tears the subsystems down and closes the activity.
 */
package eldorado.mobile.wallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.framgia.android.emulator.EmulatorDetector;

import eldorado.mobile.wallet.ad.AdHandler;
import eldorado.mobile.wallet.ad.Admob.AdmobManager;
import eldorado.mobile.wallet.animation.AnimationController;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.egg.EggController;
import eldorado.mobile.wallet.gl.DynamicHandle;
import eldorado.mobile.wallet.gl.MainGLSurfaceView;
import eldorado.mobile.wallet.gl.ShaderManager;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.MenuController;
import eldorado.mobile.wallet.menu.main.NameController;
import eldorado.mobile.wallet.payment.MyIabHelper;
import eldorado.mobile.wallet.ranking.RankingController;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.sound.SoundController;
import eldorado.mobile.wallet.utility.DateHandler;
import eldorado.mobile.wallet.utility.RootingChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainController {
    public static String TAG = "MainController";

    /**
     * Static, so it is shared by all instances; it turns true only after init() reaches its end,
     * and stays false if the root or define check returns early.
     */
    public static boolean bCompleteInit;

    /**
     * Written from the EmulatorDetector callback in checkEmulator; while it is true, render skips
     * menuController.update and onTouch drops all touches.
     */
    public boolean bEmulator = false;

    public MainActivity activity;
    public Context context;
    public Handler handler;
    public Resources resources;

    public TextureManager textureManager;
    public ShaderManager shaderManager;
    public RootingChecker rootingChecker;
    public AccountHandler accountHandler;
    public ServerTimer serverTimer;
    public FileHandler fileHandler;
    public DateHandler dateHandler;
    public ServerController serverController;
    public MyIabHelper iabHelper;
    public EggController eggController;
    public MenuController menuController;
    public AnimationController animationController;
    public AdHandler adHandler;
    public SoundController soundController;
    public RankingController rankingController;
    public NameController nameController;
    public AdmobManager admobManager;

    /**
     * Static single progress dialog that is reused across show and hide calls; only finishDialog
     * (when it is showing) and finish() set it back to null.
     */
    public static ProgressDialog mProgressDialog;

    public ArrayList<String> appNames;//디바이스에 설치된 앱이름 모두 저장.

    /**
     * Builds every controller but initializes none of them; init() must be called afterwards. The
     * fields activity, context, handler and resources are set first because the controllers
     * receive this object and may read them.
     */
    public MainController( MainActivity activity ) {
        this.activity = activity;
        context = activity;
        handler = activity.handler;
        resources = activity.getResources();

        textureManager = new TextureManager( this );
        shaderManager = new ShaderManager( this );
        rootingChecker = new RootingChecker( this );
        accountHandler = new AccountHandler( this );
        serverTimer = new ServerTimer( this );
        fileHandler = new FileHandler( activity );
        dateHandler = new DateHandler();
        serverController = new ServerController( this );
        iabHelper = new MyIabHelper( this );
        eggController = new EggController( this );
        menuController = new MenuController( this );
        animationController = new AnimationController();
        adHandler = new AdHandler( this );
        soundController = new SoundController(this);
        rankingController = new RankingController(this);
        nameController = new NameController(this);
        admobManager = new AdmobManager(this);

        bCompleteInit = false;
    }

    /**
     * The shader, texture, server and timer setup runs before the root check, so those four are
     * started even when init later returns early. Each early return leaves bCompleteInit false and
     * skips every later subsystem, including the pending notification count.
     */
    public void init(){
        /*새로 추가할때마다 추가할것.*/
        shaderManager.init();
        textureManager.init(  );
        serverController.init();
        serverTimer.init();
        // On a rooted device, checkRooted has already queued an exit dialog, so init simply stops
        // here.
        if( !checkRooted() ) return;
        if( !serverController.getDefine( false ) ) return;
        accountHandler.init();
        accountHandler.login();
        iabHelper.init();//show product는 login 이후에 둘것
        eggController.init();
        animationController.init();
        adHandler.init();
        soundController.init();
        rankingController.init();
        nameController.init();
        admobManager.init();
        menuController.init( null );

        bCompleteInit = true;

        // A launch from a notification is reported once, and the flag is cleared so that a later
        // init does not report it again.
        if(MainActivity.bNotiStart){
            serverController.putNotiCnt();
            MainActivity.bNotiStart = false;
        }
    }

    /**
     * Reports true when a specific shared-folder path exists under external storage. checkEmulator
     * uses this as an extra emulator signal that applies even when the detector and package checks
     * return false.
     */
    Boolean onBlueStacks(){
        //Blue stack 시작.
        String path = Environment.getExternalStorageDirectory().toString()+
                File.separatorChar+"windows"+
                File.separatorChar+"BstSharedFolder";
        File bluestacks = new File(path);
        if (bluestacks.exists())
            return true;
        else
            return false;
    }


    /**
     * Asynchronous: the result arrives in the callback, which chooses exactly one route: the
     * emulator popup, the macro popup, or the permission menu. hasEmulPackage and hasMacroPackage
     * read appNames, so makeAppsNames must have run before the callback fires.
     */
    public void checkEmulator(){
        EmulatorDetector emulatorDetector = EmulatorDetector.with(activity);

        emulatorDetector.addPackageName("com.google.android.launcher.layouts.genymotion");
        emulatorDetector.addPackageName("com.bluestacks");
        emulatorDetector.addPackageName("com.bignox.app");
        emulatorDetector.addPackageName("com.vphone.helper");//VMOS

        emulatorDetector.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onResult(boolean emulator) {
                Log.e( TAG, emulator + "" );
                bEmulator = emulator;

                // The package check is only consulted when the detector said no, while the path
                // check below always runs and can still turn the flag on.
                if( !bEmulator ){
                    if( hasEmulPackage() ){
                        bEmulator = true;
                    }
                }
                if(onBlueStacks()){
                    bEmulator = true;
                    Log.e( TAG, "blueStack" );
                }
                if( bEmulator ) {
                    showEmulator();
                } else{
                    // Macro apps are only looked for on non-emulator devices, and the permission
                    // menu is started only when no macro package is found either.
                    String macroName = hasMacroPackage();
                    if( macroName != null ){
                        showMacro( macroName );
                    }
                    else {
                        startPermission();
                    }
                }
            }
        });
    }

    /**
     * Replaces appNames with the package name of every activity that appears in the launcher. A
     * package with several launcher activities is added once per activity, so duplicates are
     * possible.
     */
    public void makeAppsNames(){
        appNames = new ArrayList<>(  );
        PackageManager pkMgr = activity.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> installedPackages = pkMgr.queryIntentActivities(i, 0);
        for(ResolveInfo info: installedPackages){
            ActivityInfo ac = info.activityInfo;
            appNames.add(ac.packageName);
        }
    }

    /**
     * Substring match: an installed name such as "a.b.tool.pro" matches a listed entry "a.b.tool".
     * With an empty list on either side, the result is false.
     */
    private boolean hasEmulPackage(){
        for(int i = 0; i < appNames.size(); ++i) {
            String name = appNames.get(i);
            for( int j = 0; j < Define.emulPackages.size(); ++j ){
                String packageName = Define.emulPackages.get( j );
                if( name.contains( packageName ) ){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the installed package name that matched, not the list entry, so the macro history
     * records the real package. Returns null when nothing matches.
     */
    private String hasMacroPackage(){
        for(int i = 0; i < appNames.size(); ++i) {
            String name = appNames.get(i);
            for( int j = 0; j < Define.macroPackages.size(); ++j ){
                String packageName = Define.macroPackages.get( j );
                if( name.contains( packageName ) ){
                    return name;
                }
            }
        }
        return null;
    }

    public void startPermission(){
        // Queued as an Act through menuController rather than called directly, because the
        // detector callback is not tied to the render loop.
        addEvent(new Act(){
            @Override
            public void run() {
                super.run();
                menuController.startPermissionMenu();
            }
        });
    }

    /**
     * The emulator popup's only button ends the app, and the emulator history is sent to the
     * server as soon as the popup is queued, not when the user confirms.
     */
    public void showEmulator(){
        addEvent(new Act() {
            @Override
            public void run() {
                super.run();
                MyDialogListener okAct = new MyDialogListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        super.onClick(dialog, which);
                        finish("에뮬레이터 종료");
                    }
                };
                showDialog( R.string.emulator_title, R.string.emulator_body, okAct );
                serverController.putEmulatorHistory();
            }
        });
    }

    /**
     * The name is attached to the Act as a tag, and the dialog body replaces the "$n" placeholder
     * with the current user's id.
     */
    public void showCloneApp( final String cloneApp){
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                MyDialogListener okAct = new MyDialogListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        super.onClick(dialog, which);
                        String cloneApp = (String) getTag( "cloneApp" );
                        finish("clone app:"+cloneApp);
                    }
                };
                String body = resources.getString( R.string.clone_app_body ).replace( "$n", serverController.userInfo.id );
                showDialog( resources.getString( R.string.clone_app_title ), body, okAct );
                serverController.putEmulatorHistory();
            }
        };
        act.putTag( "cloneApp", cloneApp );
        addEvent(act);

    }

    /**
     * The macro name travels into the Act as a tag; the run step reads it back and sends it with
     * the macro history after queuing the dialog.
     */
    public void showMacro( final String macroName ){
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                MyDialogListener okAct = new MyDialogListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        super.onClick(dialog, which);
                        finish("매크로 종료");
                    }
                };
                showDialog( R.string.macro_pop_title, R.string.macro_pop_body, okAct );
                String macroName = (String) getTag( "macroName" );
                serverController.putMacroHistory( macroName );
            }
        };
        act.putTag( "macroName", macroName );
        addEvent(act);
    }

    /**
     * Either of the two root tests is enough. The exit dialog is posted asynchronously and the
     * method returns false at once, which is how init knows to stop.
     */
    public boolean checkRooted(){
        if (rootingChecker.isDeviceRooted() || rootingChecker.isDeviceRooted2()) {
            showDialog(R.string.str_root_title, R.string.str_root_body, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish("루팅 감지 종료");
                }
            });

            return false;
        }

        return true;
    }

    /**
     * The change is posted through the activity's handler rather than made to the view directly
     * from the calling thread.
     */
    public void hideLogo(){
        handler.post( new Runnable() {
            @Override
            public void run() {
                activity.findViewById( R.id.container_logo ).setVisibility( View.GONE );
            }
        } );
    }

    /**
     * finish() calls this so the logo container is visible again while the app shuts down.
     */
    public void showLogo(){
        handler.post( new Runnable() {
            @Override
            public void run() {
                activity.findViewById( R.id.container_logo ).setVisibility( View.VISIBLE );
            }
        } );
    }

    /**
     * Even on an emulator, draw, check and processEvent still run each frame, so queued Acts such
     * as the emulator dialog are still handled while game updates are frozen.
     */
    public void render( float[] m ){
        if( !bEmulator ){
            menuController.update();
        }
        menuController.draw( m );
        menuController.check();
        menuController.processEvent();
    }

    /**
     * Every Act goes to menuController's queue; the render loop calls menuController.processEvent
     * after drawing each frame.
     */
    public void addEvent( Act act ){
        menuController.addEvent( act );
    }

    public void onTouch( TouchEvent e ){
        if( !bEmulator ) {
            menuController.onTouch( e );
        }
    }

    /**
     * Always returns false, so no key is ever reported as handled.
     */
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        return false;
    }
    /**
     * Sets a static flag on the surface view class, so it affects all surface view instances.
     */
    public void setMultiTouch( boolean b ){
        MainGLSurfaceView.bMultiTouch = b;
    }

    /**
     * The text is passed to the posted runnable as a tag and read back inside run(). The toast is
     * centred on screen and its message text is centred too.
     */
    public void showToast(final String text ){
        MyRunnable act = new MyRunnable() {
            @Override
            public void run() {
                String text = (String) getTag( "text" );
                Toast toast = Toast.makeText( activity, text, Toast.LENGTH_SHORT );
                toast.setGravity( Gravity.CENTER, 0, 0 );
                TextView msgTextView = toast.getView().findViewById( R.id.message );
                if( msgTextView != null ) {
                    msgTextView.setGravity( Gravity.CENTER );
                }
                toast.show();
            }
        };
        act.putTag( "text", text );
        handler.post( act );
    }

    public void showToast(final int resourceId ){
        MyRunnable act = new MyRunnable() {
            @Override
            public void run() {
                // The tag holds a boxed Integer, and the cast unboxes it back to the string
                // resource id.
                int id = (int) getTag( "text" );
                Toast toast = Toast.makeText( activity, id, Toast.LENGTH_SHORT );
                toast.setGravity( Gravity.CENTER, 0, 0 );
                TextView msgTextView = toast.getView().findViewById( R.id.message );
                if( msgTextView != null ) {
                    msgTextView.setGravity( Gravity.CENTER );
                }
                toast.show();
            }
        };
        act.putTag( "text", resourceId );
        handler.post( act );
    }

    /**
     * Vertically centred and then raised by 300 units scaled by Define.scaleY; for example, with
     * scaleY = 2.0 the y offset is -600 pixels, which places it above the centre.
     */
    public void showToastTop(final int resourceId ){
        MyRunnable act = new MyRunnable() {
            @Override
            public void run() {
                int id = (int) getTag( "text" );
                Toast toast = Toast.makeText( activity, id, Toast.LENGTH_SHORT );
                toast.setGravity( Gravity.CENTER_VERTICAL, 0, -(int)(300 * Define.scaleY) );
                TextView msgTextView = toast.getView().findViewById( R.id.message );
                if( msgTextView != null ) {
                    msgTextView.setGravity( Gravity.CENTER );
                }
                toast.show();
            }
        };
        act.putTag( "text", resourceId );
        handler.post( act );
    }

    /**
     * The coupon file holds a comma-separated list. Only the first entry equal to the number is
     * removed: "3,7,3" with 3 becomes "7,3". A number that is not in the list leaves it unchanged,
     * and an empty or missing file is saved back as "".
     */
    public void removeFailCoupon( int _iCoupon ){
        String saveCoupon = fileHandler.loadValue( FileHandler.pathCoupon );
        String newCoupon = "";
        if( saveCoupon != null && !saveCoupon.isEmpty() ){
            String[] ss = saveCoupon.split( "," );
            ArrayList<String> arr = new ArrayList<>( Arrays.asList( ss ) );
            // This calls remove(Object) with a String, because the int is turned into text first.
            // Calling remove(int) here would delete by index instead.
            arr.remove( _iCoupon+"" );

            int jsize = arr.size();
            for( int j=0; j<jsize; ++j){
                String couponJ = arr.get( j );
                if( j == 0 ){
                    newCoupon += couponJ;
                }
                else{
                    newCoupon += "," + couponJ;
                }
            }
        }
        fileHandler.saveValue( FileHandler.pathCoupon, newCoupon );
    }

    /**
     * Appends without checking for duplicates: "3,7" plus "9" gives "3,7,9", and an empty or
     * missing file gives just "9".
     */
    public void saveFailCoupon( String _iCoupon ){
        String saveCoupon = fileHandler.loadValue( FileHandler.pathCoupon );
        String newCoupon="";
        if( saveCoupon != null && !saveCoupon.isEmpty() ){
            newCoupon += saveCoupon + "," + _iCoupon;
        }
        else{
            newCoupon = _iCoupon;
        }
        fileHandler.saveValue( FileHandler.pathCoupon, newCoupon );
    }

    /**
     * The dialog is created on first use and reused after that. It cannot be cancelled by back or
     * by touching outside it, so it stays up until hideProgressDialog, finishDialog or finish
     * runs.
     */
    public void showProgressDialog(){
        handler.post( new Runnable() {
            @Override
            public void run() {
                if( mProgressDialog == null ) {
                    mProgressDialog = new ProgressDialog(context );
                    mProgressDialog.setMessage(resources.getString(R.string.str_progress_loading));
                    mProgressDialog.setIndeterminate(true );
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    Log.e( TAG, "mProgressDialog == null" );
                }else{
                    Log.e( TAG, "mProgressDialog != null" );
                }
                mProgressDialog.show();
            }
        });
    }

    /**
     * hide() keeps the instance, so the next showProgressDialog shows the same dialog again
     * instead of building a new one.
     */
    public void hideProgressDialog(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if( mProgressDialog != null ) {
                    Log.e( TAG, "hide != null" );
                    mProgressDialog.hide();
                }else{
                    Log.e( TAG, "hide == null" );
                }
            }
        } );
    }

    /**
     * Builds a dialog from the coupon layout with the caller's view inserted into it. The view
     * must already have LayoutParams, because their height is copied to the container. Each
     * listener gets the dialog as the "dialog" tag after show(), so its onClick can look up the
     * dialog to close it.
     */
    public void showDialog(int title, int msg, View v, MyClickListener okListener, MyClickListener cancelListener){
        // custom dialog
        final Dialog dialog = new Dialog( context );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView(R.layout.dialog_fail_coupon);

        // set the custom dialog components - text and button
        TextView dialogTitle = dialog.findViewById(R.id.title);
        dialogTitle.setText( title );

        TextView dialogDes = dialog.findViewById(R.id.dialog_des);
        dialogDes.setText( msg );

        RelativeLayout container = dialog.findViewById( R.id.container_custom );
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
        params.height = v.getLayoutParams().height;
        container.addView( v );

        TextView dialogOk = dialog.findViewById(R.id.btn_ok);
        dialogOk.setOnClickListener( okListener );

        TextView dialogCancel = dialog.findViewById(R.id.btn_cancel);
        dialogCancel.setOnClickListener( cancelListener );

        dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        dialog.show();

        okListener.putTag( "dialog", dialog );
        cancelListener.putTag( "dialog", dialog );
    }

    /**
     * The activity is checked when the call is made, and the dialog is built later on the handler.
     * Title, message and listener are carried as tags on the runnable.
     */
    public void showDialog( final String title, final String msg, final DialogInterface.OnClickListener okListener ){
        if(activity != null && !activity.isFinishing())
        {
            MyRunnable act = new MyRunnable() {
                @Override
                public void run() {
                    super.run();
                    String title = (String) getTag( "title" );
                    String msg = (String) getTag( "msg" );
                    DialogInterface.OnClickListener okAct = (DialogInterface.OnClickListener) getTag( "okAct" );
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder( MainController.this.activity);
                    // Setting Dialog Title
                    alertDialog.setTitle(title);
                    // Setting Dialog Message
                    alertDialog.setMessage( msg );
                    alertDialog.setPositiveButton(R.string.str_pop_confirm, okAct);
                    alertDialog.setCancelable( false );//나가기 금지
                    alertDialog.show();
                }
            };
            act.putTag( "title", title );
            act.putTag( "msg", msg );
            act.putTag( "okAct", okListener );
            handler.post( act );
        }
    }

    /**
     * Same as the String form, but with resource ids; the tag values are boxed Integers that the
     * run step unboxes.
     */
    public void showDialog( final int title, final int msg, final DialogInterface.OnClickListener okListener ){
        if(activity != null && !activity.isFinishing())
        {
            MyRunnable act = new MyRunnable() {
                @Override
                public void run() {
                    super.run();
                    int title = (int) getTag( "title" );
                    int msg = (int) getTag( "msg" );
                    DialogInterface.OnClickListener okAct = (DialogInterface.OnClickListener) getTag( "okAct" );
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder( MainController.this.activity);
                    // Setting Dialog Title
                    alertDialog.setTitle(title);
                    // Setting Dialog Message
                    alertDialog.setMessage( msg );
                    alertDialog.setPositiveButton(R.string.str_pop_confirm, okAct);
                    alertDialog.setCancelable( false );//나가기 금지
                    alertDialog.show();
                }
            };
            act.putTag( "title", title );
            act.putTag( "msg", msg );
            act.putTag( "okAct", okListener );
            handler.post( act );
        }
    }

    /**
     * Unlike the single-button forms, this builds the dialog right away on the calling thread
     * instead of posting it, so it must be called from the UI thread.
     */
    public void showDialog( final String title, final String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener ){
        if(activity != null && !activity.isFinishing())
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder( activity);
            // Setting Dialog Title
            alertDialog.setTitle(title);
            // Setting Dialog Message
            alertDialog.setMessage( msg );
            alertDialog.setPositiveButton(R.string.str_pop_ok, okListener );
            alertDialog.setCancelable( false );//나가기 금지
            alertDialog.setNegativeButton(R.string.str_pop_cancel, cancelListener );
            alertDialog.show();
        }
    }

    /**
     * Runs on the calling thread, and unlike the String form it does not call
     * setCancelable(false), so the dialog keeps the builder's default cancel behaviour.
     */
    public void showDialog( final int title, final int msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener ){
        if(activity != null && !activity.isFinishing())
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder( activity);
            // Setting Dialog Title
            alertDialog.setTitle(title);
            // Setting Dialog Message
            alertDialog.setMessage( msg );
            alertDialog.setPositiveButton(R.string.str_pop_ok, okListener);
            alertDialog.setNegativeButton(R.string.str_pop_cancel, cancelListener);
            alertDialog.show();
        }
    }

    public void showAd( Egg _egg ){
    }

    /**
     * Resumes the ad manager before the server timer; onPause stops them in the opposite order.
     */
    public void onResume(){
        Log.d( TAG, "onResume" );

        if(admobManager != null){
            admobManager.onResume();
        }

        if(serverTimer != null){
            serverTimer.onResume();
        }
    }

    public void onPause(){
        Log.d( TAG, "onPause" );

        if(serverTimer != null){
            serverTimer.onPause();
        }

        if(admobManager != null){
            admobManager.onPause();
        }
    }

    /**
     * The dialog is only dismissed and cleared while it is showing; a hidden dialog stays
     * referenced in the static field.
     */
    public void finishDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Destruction always ends with finish(), so the user data upload and subsystem teardown also
     * run when the surface goes away.
     */
    public void onDestroy(){
        Log.d( TAG, "onDestroy" );

        if (admobManager != null) {
            admobManager.onDestroy();
        }
        finishDialog();
        finish("surface view destroy");
    }

    public void onBack(){
        menuController.onBack();
    }

    /**
     * A dynamic handle goes to the open popup if one exists, and to the current menu otherwise.
     */
    public void addDynamicHandle( DynamicHandle _handle ){
        if( menuController.curPop != null ) {
            menuController.curPop.addDynamicHandle( _handle );
        }
        else{
            menuController.curMenu.addDynamicHandle( _handle );
        }
    }

    /**
     * The user data is sent with the reason before serverController.destroy runs, so the upload is
     * started before the server controller is torn down. The logo is shown again, the shared
     * progress dialog is cancelled and cleared, and the activity is finished. Always returns true.
     */
    public boolean finish( String reason ){
        activity.startNotiService();

        menuController.destroy();
        serverController.putUserData( reason );
        serverController.destroy();
        serverTimer.destroy();
        textureManager.destroy();
        showLogo();
        if( mProgressDialog != null ) {
            mProgressDialog.cancel();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if(appNames != null) {
            appNames.clear();
        }
        activity.finish();
        return true;
    }
}
