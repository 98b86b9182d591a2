// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (firebase-iid before 19.0.0): a service told of
// token refreshes through onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
