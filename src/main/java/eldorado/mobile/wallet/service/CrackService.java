package eldorado.mobile.wallet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The started service around ServiceController, which holds the countdown and notification logic.
 * When it is destroyed it arms the restart alarm; the next start command cancels that alarm.
 */
public class CrackService extends Service {

    public ServiceController serviceController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, not in a field, because the controller reads resources from the attached
        // context.
        serviceController = new ServiceController(this);
    }

    /**
     * START_NOT_STICKY: the system never restarts it with a null intent; the restart alarm brings
     * it back instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceController.init(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceController.stopCountDown();
        serviceController.registerRestartAlarm();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
