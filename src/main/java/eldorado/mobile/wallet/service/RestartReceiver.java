/*
 * Starts CrackService again when it receives a broadcast whose action is RestartReceiver.restart;
 * a broadcast with any other action starts nothing.
 */
package eldorado.mobile.wallet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of ServiceController's restart alarm: starts CrackService again.
 */
public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("RestartReceiver.restart".equals(intent.getAction())) {
            context.startService(new Intent(context, CrackService.class));
        }
    }
}
