/*
 * Hosts the app's GL surface view and forwards lifecycle, back, activity-result and permission
 * callbacks to it. onCreate stores the version and locale in Define, subscribes to messaging
 * topics, sets the layout and records whether the launch came from a notification. One second
 * after creation it sets createViewDelay, which onPause clears. While paused the notification
 * service is started and on resume it is asked to stop, both only when Define.enableEggNoti is
 * set. hideSystemUI and showSystemUI post their work to the main handler and share the saved
 * flags.
 */
package eldorado.mobile.wallet;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import eldorado.mobile.wallet.gl.MainGLSurfaceView;
import eldorado.mobile.wallet.service.CrackService;

import java.util.List;

public class MainActivity extends Activity
{
  public static String TAG = "MainActivity";
  public static String KEY_NOTIFICATION_START = "notification";
  static public boolean bNotiStart = false;
  public static boolean createViewDelay;
  public MainGLSurfaceView mainGLSurfaceView;
  public Resources resources;
  public Handler handler;
  FirebaseAnalytics firebaseAnalytics;
  
  public MainActivity() {}
  
  /**
   * setVersion must run before setFCM, which subscribes to a topic named by Define.versionName.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate");
    handler = new Handler();
    resources = getResources();
    setFirebase();
    setVersion();
    setLocale();
    setFCM();
    setContentView(R.layout.activity_main);
    // The screen stays on while this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    mainGLSurfaceView = findViewById(R.id.gl_surface_view);

    // createViewDelay becomes true about 1000 ms after creation; onPause resets it to false, and
    // nothing in this class sets it again on resume.
    handler.postDelayed(new Runnable()
    {
      public void run() {
        createViewDelay = true;
      }
    }, 1000L);
    // bNotiStart is static, so other code sees the answer for the most recent creation.
    if (isNotificationStart()) {
      Log.e(TAG, "notification touch");
      bNotiStart = true;
    } else {
      bNotiStart = false;
    }
  }
  
  /**
   * Reports whether the launch intent carries the "notification" extra, and removes that key from
   * the intent.
   */
  public boolean isNotificationStart()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if ((extras != null) && (extras.containsKey(KEY_NOTIFICATION_START)))
      {
        intent.removeExtra(KEY_NOTIFICATION_START);
        return true;
      }
    }
    return false;
  }
  
  /**
   * A result that arrives before the view has been found is not forwarded.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (mainGLSurfaceView != null)
    {
      mainGLSurfaceView.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  /**
   * super.onBackPressed is not called, so back never finishes the activity by default; the GL view
   * decides what happens.
   */
  public void onBackPressed()
  {
    if (mainGLSurfaceView != null)
    {
      mainGLSurfaceView.onBack();
    }
  }
  
  public void onDestroy()
  {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
  }
  
  /**
   * Order on pause: the notification service starts, the GL view pauses, and then any open dialog
   * is finished.
   */
  public void onPause()
  {
    Log.d(TAG, "onPause");
    super.onPause();
    startNotiService();
    this.mainGLSurfaceView.onPause();
    createViewDelay = false;
    this.mainGLSurfaceView.mainController.finishDialog();
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    mainGLSurfaceView.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  
  public void onResume()
  {
    Log.d(TAG, "onResume");
    super.onResume();
    mainGLSurfaceView.onResume();
    stopNotiService();
  }
  
  /**
   * Flags saved by hideSystemUI. They stay 0 until hide runs, so a showSystemUI call before any
   * hide sets the visibility to 0.
   */
  int oriSystemUI = 0;
  
  /**
   * The handler was created on the main thread in onCreate, so the runnable runs on the UI thread
   * whatever thread calls this.
   */
  public void hideSystemUI()
  {
    handler.post(new Runnable()
    {
      public void run() {
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        oriSystemUI = mainLayout.getSystemUiVisibility();
        // The previous flags are saved so that showSystemUI can restore them.
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
    });
  }
  
  public void showSystemUI()
  {
    handler.post(new Runnable()
    {
      public void run() {
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        mainLayout.setSystemUiVisibility(oriSystemUI);
      }
    });
  }
  
  public void setFirebase()
  {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this);
  }
  
  public void setFCM()
  {
    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
    // Three topics in total: "all", the version name, and either "KR" or "EN".
    firebaseMessaging.subscribeToTopic("all");
    firebaseMessaging.subscribeToTopic(Define.versionName);
    String country = "EN";
    if (Define.isKR()) {
      country = "KR";
    }
    firebaseMessaging.subscribeToTopic(country);
  }
  
  public void setLocale()
  {
    Define.locale = getResources().getConfiguration().locale;
  }
  
  /**
   * Reads versionName and versionCode of the app's own package into Define.
   */
  public void setVersion()
  {
    PackageManager packageManager = getPackageManager();
    String packageName = getPackageName();
    PackageInfo packageInfo = null;
    try
    {
      packageInfo = packageManager.getPackageInfo(packageName, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e("Define", e.getMessage());
    }
    Define.versionName = packageInfo.versionName;
    Define.versionCode = packageInfo.versionCode;
  }

  public void startNotiService() {
    if(!Define.enableEggNoti) {
      return;
    }
    Intent i = new Intent(this, CrackService.class);
    startService(i);
  }
  /**
   * Scans up to 1000 running services for one whose class name equals CrackService's.
   */
  public boolean isServiceRun()
  {
    ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000);
    String serviceName = CrackService.class.getName();
    boolean result = false;
    for (int i = 0; i < services.size(); i++) {
      // 실행 중이면
      if (services.get(i).service.getClassName().equals(serviceName)) {
        result = true;
        break;
      }
    }
    return result;
  }
  public void stopNotiService() {
    if(!Define.enableEggNoti) {
      return;
    }
    // Stopping is requested by starting the service again with the extra "stop" set to true, and
    // this is sent only when the service is found running.
    if (isServiceRun()) {
      Intent stopService = new Intent(this, CrackService.class);
      stopService.putExtra("stop", true);
      startService(stopService);
    }
  }
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
  }
}
