/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived pulls the
 * title, message and lang entries from the data payload and hands them to showNotification. A
 * message text of "end" raises the shared ServerTimer.forceFinish flag instead of showing
 * anything. A message tagged for the other language is dropped. Anything left is shown as an
 * auto-cancelling notification that reopens MainActivity.
 */
package eldorado.mobile.wallet.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.server.ServerTimer;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public MainActivity activity;
    public MainController mainController;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The payload is a string map, so a missing key reaches showNotification as null.
        showNotification(remoteMessage.getData().get("title"),
                remoteMessage.getData().get("message"),
                remoteMessage.getData().get("lang"));
    }

    /**
     * FCM 메시지 표시 메소드.
     * message는 메시지의 내용이 담김.
     */
    private void showNotification(String title, String message, String lang){
        // 종료 메시지는 알림 없이 타이머 강제 종료만 설정
        if("end".equals(message)){
            // This check comes before the language filter, so an "end" message stops the timer
            // whatever its lang value.
            ServerTimer.forceFinish = true;
            return;
        }

        //다국어 처리
        if(lang != null){
            // A null lang skips this filter, so untagged messages are shown in both languages; a
            // tagged one is shown only when it is "KR" on a Korean setup or "EN" otherwise.
            if(Define.isKR()){
                if(!lang.equals("KR")){
                    return;
                }
            }else{
                if(!lang.equals("EN")){
                    return;
                }
            }
        }

        // CLEAR_TOP makes a tap return to an existing MainActivity by closing the activities
        // stacked above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
        // FLAG_ONE_SHOT lets this pending intent fire only once, and request code 0 gives every
        // notification the same pending-intent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one still showing rather than
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
