/*
 * Drives a background service's reminder. On each start it cancels the restart alarm; then, unless
 * a countdown is already running, it reads a stored ID from a file, posts it to the server on an
 * AsyncTask and builds a UserInfo from the reply. The reply's egg data sets a CountDownTimer, and
 * when the timer finishes a notification that opens MainActivity is posted and the timer field is
 * cleared, so the next start fetches again. A start intent carrying a "stop" extra only cancels
 * the countdown.
 */
package eldorado.mobile.wallet.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.user.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

public class ServiceController {

    public static final String TAG = "ServiceController";
    /**
     * A single notification ID is used, so each notification posted from here replaces the
     * previous one.
     */
    public static int NOTI_ID = 5002;
    public static int COUNT_DOWN_INTERVAL = 1000;

    public Resources resources;
    public ServerController serverController;
    /**
     * Null means no countdown is running; isCountStop and init rely on that, so every stop path
     * must null this field.
     */
    private CountDownTimer countDownTimer;
    public int startId;
    public NotificationChannel channelMessage;

    public CrackService service;
    public UserInfo userInfo;

    public ServiceController(CrackService service) {
        this.service = service;
        resources = service.getResources();
        serverController = new ServerController();
    }

    public void init(Intent intent, int startId) {
        Define.locale = resources.getConfiguration().locale;

        // The repeating restart alarm is cancelled first on every start, including stop requests.
        unregisterRestartAlarm();

        this.startId = startId;

        Bundle extras = intent.getExtras();

        if (extras != null && extras.containsKey("stop")) {
            Log.i(TAG, "stop count");
            stopCountDown();
            return;
        }

        // Fetching only when idle means a repeated start leaves a running countdown untouched
        // instead of restarting it.
        if (isCountStop())
            taskGetUserData();
    }

    public void taskGetUserData() {
        // Without a network no task is started and nothing retries here; the next start tries
        // again.
        if (!serverController.checkNetwork(service))
            return;

        new TaskGetUserData().execute();
    }

    /**
     * doInBackground does the file read and the HTTP call off the main thread and stores userInfo
     * in the outer field; onPostExecute then reads that field on the main thread, but only when
     * serverOK is true.
     */
    class TaskGetUserData extends AsyncTask<Void, Void, Void> {
        String res;
        String id;
        boolean serverOK = false;

        @Override
        protected Void doInBackground(Void... voids) {
            id = loadValue(FileHandler.pathID);

            // loadValue returns an empty string rather than null when the file is missing or
            // unreadable, so the isEmpty check is what catches that case.
            if (id == null || id.isEmpty()) {
                serverOK = false;
            } else {
                if (serverController.getDefine(true)) {
                    res = requestUserData(id);
                    if (res != null && !res.isEmpty()) {
                        // Only a non-empty reply other than "none" counts as success; "none"
                        // leaves serverOK false without the error log.
                        if (!res.equals("none")) {
                            userInfo = new UserInfo();
                            userInfo.setDataService(id, res);
                            serverOK = true;
                        }
                    } else {
                        Log.e(TAG, "network error");
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (serverOK) {
                long countDown;

                // With no eggs the target is the hatch time plus Define.getEggDelay; otherwise it
                // is the first egg's crackTime. Either target has Define.initTimestamp subtracted.
                // Example: eggHatchTime 10000, getEggDelay 5000 and initTimestamp 12000 give 3000,
                // a three-second countdown.
                if (userInfo.eggList.size() == 0) {
                    countDown = userInfo.eggHatchTime + Define.getEggDelay - Define.initTimestamp;
                    Log.e(TAG, "receive : " + countDown);
                } else {
                    countDown = userInfo.eggList.get(0).crackTime - Define.initTimestamp;
                    Log.e(TAG, "crack : " + countDown);
                }

                // Only exactly -1 skips the countdown; any other value, including other negatives,
                // is passed to startCountDown.
                if (countDown != -1)
                    startCountDown(countDown);
            }
        }
    }

    public String requestUserData(String hostId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("HOST_ID", hostId);
        return request(Define.serverUrl + "get_user_data.php", contentValues);
    }

    public void createNotification(String title, String msg) {
        // On Android O and above nothing is posted unless Define.enableOreo is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Define.enableOreo) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

            Intent i = new Intent(service, MainActivity.class);
            i.putExtra(MainActivity.KEY_NOTIFICATION_START, true);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
            // code 0, so the KEY_NOTIFICATION_START extra is refreshed.
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            String strTitle = resources.getString(R.string.str_action_title_01);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created once per ServiceController and cached; on O and above it
                // must exist before a builder using "channel_id" can post.
                if (channelMessage == null) {
                    NotificationManager notificationManagerNotice = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);
                    channelMessage = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                    channelMessage.setDescription(strTitle);
                    channelMessage.enableLights(true);
                    channelMessage.setLightColor(Color.GREEN);
                    channelMessage.enableVibration(true);
                    channelMessage.setVibrationPattern(new long[]{100, 200, 100, 200});
                    channelMessage.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    notificationManagerNotice.createNotificationChannel(channelMessage);
                }

                Notification.Builder builder = new Notification.Builder(service.getApplicationContext(), "channel_id")
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setSmallIcon(R.mipmap.icon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

                notificationManager.notify(NOTI_ID, builder.build());
            } else {
                Notification.Builder builder = new Notification.Builder(service.getApplicationContext())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setSmallIcon(R.mipmap.icon)
                        .setTicker(title)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

                notificationManager.notify(NOTI_ID, builder.build());
            }
        }
    }

    public void registerRestartAlarm() {
        Log.e("registerRestartAlarm", "registerRestartAlarm");

        Intent intent = new Intent(service, RestartReceiver.class);
        intent.setAction("RestartReceiver.restart");
        // Request code 0, this action and RestartReceiver must match the intent built in
        // unregisterRestartAlarm, or AlarmManager.cancel will not find this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(service.getApplicationContext(), 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1 * 1000;

        AlarmManager am = (AlarmManager) service.getSystemService(service.ALARM_SERVICE);
        // Wakes the device one second from now and every ten seconds after that, measured on the
        // elapsed-realtime clock, which keeps counting during sleep.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10 * 1000, sender);
    }

    public boolean isCountStop() {
        return countDownTimer == null;
    }

    public void startCountDown(long countDown) {
        // Any running timer is cancelled first, so only one countdown exists at a time.
        stopCountDown();

        // countDown is in milliseconds; onTick fires about once a second and only logs.
        countDownTimer = new CountDownTimer(countDown, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick, remain : " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "onFinish");
                if (userInfo != null) {
                    String title = resources.getString(R.string.str_action_title_01);
                    String msg = "";
                    // The message is chosen from the egg list at finish time, in the same way
                    // onPostExecute chose the countdown target.
                    if (userInfo.eggList.size() == 0) {
                        msg = resources.getString(R.string.str_noti_egg_receive);
                    } else {
                        msg = resources.getString(R.string.str_noti_egg_crack);
                    }
                    createNotification(title, msg);
                }
                // Clearing the field lets the next init fetch user data and start a new countdown.
                stopCountDown();
            }
        };
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void unregisterRestartAlarm() {
        Log.e("unregisterRestartAlarm", "unregisterRestartAlarm");

        Intent intent = new Intent(service, RestartReceiver.class);
        intent.setAction("RestartReceiver.restart");
        PendingIntent sender = PendingIntent.getBroadcast(service.getApplicationContext(), 0, intent, 0);

        AlarmManager am = (AlarmManager) service.getSystemService(service.ALARM_SERVICE);
        am.cancel(sender);
    }

    public String loadValue(String path) {
        // Reads the whole file from the app's private files directory one char at a time.
        File file = new File(service.getApplicationContext().getFilesDir(), path);
        StringBuilder result = new StringBuilder();

        try {
            int i;
            FileReader fr = new FileReader(file);
            while ((i = fr.read()) != -1) {
                result.append((char) i);
            }
            fr.close();
        } catch (Exception e) {
            // Any failure, such as a missing file, is logged, and whatever was read so far is
            // returned, possibly an empty string.
            e.printStackTrace();
        }

        return result.toString();
    }

    public String request(String path, ContentValues contentValues) {
        String rtn = "";
        HttpURLConnection urlConnection = null;
        StringBuffer sbParams = new StringBuffer();

        // A null ContentValues sends an empty body.
        if (contentValues == null) {
            sbParams.append("");
        } else {
            // On newer Android valueSet() is an ArrayMap entry set, whose toArray (used by the copy
            // constructor) throws and whose iterator reuses one entry: each entry is copied.
            ArrayList<Map.Entry<String, Object>> arrayList = new ArrayList<Map.Entry<String, Object>>();
            for (Map.Entry<String, Object> e : contentValues.valueSet())
                arrayList.add(new AbstractMap.SimpleEntry<String, Object>(e));
            // isAnd turns true after the first pair when there are two or more values, so "&"
            // comes before every pair but the first. Example: HOST_ID=a and X=b give
            // "HOST_ID=a&X=b".
            boolean isAnd = false;

            for (int i = 0; i < arrayList.size(); i++) {
                Map.Entry<String, Object> entry = arrayList.get(i);
                String key = entry.getKey();
                // A null value becomes an empty string, giving "key=" in the body.
                String value = (entry.getValue() == null) ? "" : entry.getValue().toString();
                if (isAnd) {
                    sbParams.append("&");
                }
                sbParams.append(key).append("=").append(value);
                if (!isAnd && contentValues.size() >= 2) {
                    isAnd = true;
                }
            }
        }

        try {
            URL url = new URL(path);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");
            String strParams = sbParams.toString();
            OutputStream os = urlConnection.getOutputStream();
            os.write(strParams.getBytes("UTF-8"));
            os.flush();
            os.close();

            // On status 200 the body lines are joined with their line breaks dropped; any other
            // status returns null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                String line;

                while ((line = reader.readLine()) != null) {
                    rtn += line;
                }
            } else
                rtn = null;
        } catch (MalformedURLException error) {
            // URL and I/O failures also return null, the same as a non-200 status, while a 200
            // response with an empty body returns an empty string.
            rtn = null;
            error.printStackTrace();
        } catch (IOException error) {
            rtn = null;
            error.printStackTrace();
        } finally {
            // The connection is released whether the request succeeded or threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return rtn;
    }

}
