/*
 * Receives Firebase Cloud Messaging events as a messaging service, shows them as system
 * notifications, and sends the device's push token to a server. When built with a Context, it
 * initialises Firebase and asks for the current token; onNewToken handles later token changes.
 * Both token paths end in register, which builds the form fields and passes them to
 * PostTokenToServer for a background POST. Data messages go through onMessageReceived, which may
 * record the message in UserInfo.ini preferences and then calls sendNotification.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.tcmg.MainActivity;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvazo.mhbsdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FCMHelper extends FirebaseMessagingService {

    private final String PreferencesFileName = "FMPreference";
    private final String PreferencesKey = "AppPreference";

    /**
     * Latest token, set by the success listener, onNewToken or setDeviceToken; null until one of
     * them runs.
     */
    private String deviceToken;
    /**
     * Set only by the Context constructor, so it stays null when Android creates the service
     * through the no-arg constructor.
     */
    private Context context;

    /**
     * Used when Android instantiates the service; no Firebase initialisation or token fetch
     * happens on this path.
     */
    public FCMHelper() {

    }

    public FCMHelper(Context context) {
        // Runs before logToken because FirebaseMessaging.getInstance needs the default FirebaseApp
        // to exist.
        FirebaseApp.initializeApp(context);
        this.context = context;
        logToken(context);
    }


    public void logToken(Context context) {
        // The token arrives asynchronously, so deviceToken is still unchanged when logToken
        // returns; only the success case is handled.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                deviceToken = s;
                if (deviceToken != null) {
                    // Uses the method parameter, not the field; the token is cached under key
                    // token in RemindPlst only when a context was passed, but it is registered
                    // either way.
                    if (context != null) {
                        context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).edit().putString("token", deviceToken).apply();
                    }

                    register(deviceToken);
                    Log.d("token", deviceToken);
                }
            }
        });
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Get updated InstanceID token.
        Log.d("ContentValues", "Refreshed token: " + s);
        // Keeps the field in step with the refreshed token and registers it again; unlike
        // logToken, this path does not write RemindPlst.
        deviceToken = s;
        register(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Only data payloads are handled; a message whose data map is empty produces no
        // notification and no saved entry.
        if (message.getData().size() > 0) {
            Log.d("ContentValues", "Message data payload: " + message.getData());
            //將取得的資訊存進userInfo裡
            SharedPerferenceHelper helper = new SharedPerferenceHelper(this, "UserInfo.ini");

            // hh is the 12-hour hour field and the pattern has no AM/PM marker, so 1 am and 1 pm
            // both format as 01.
            String date = new SimpleDateFormat("yyyy/MM/dd hh:mm", Locale.TAIWAN).format(new Date());
            //訊息內容
            String messageBody = message.getData().get("message");
            //訊息標題
            String theme = message.getData().get("title");

            // With a title, the entry "date#body#title" is saved under key notification and the
            // title is shown; without one, nothing is saved and the body is shown.
            if (theme != null) {
                helper.saveItTo("notification", date + "#" + messageBody + "#" + theme);
                sendNotification(theme);
            } else {
                sendNotification(messageBody);
            }

        }

    }

    /**
     * Posts a notification titled with the app name, with the given text expanded through
     * BigTextStyle, that opens MainActivity when tapped.
     */
    public void sendNotification(String messageBody) {

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward by closing the activities above it,
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = null;
        // From Android 12 a PendingIntent must declare its mutability, so this branch passes
        // FLAG_MUTABLE; older versions use one-shot plus immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        String appName = getString(R.string.app_name);
        String channelId = getString(com.dradetor.mobile.hospital.tcmg.R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration array alternates off and on durations in milliseconds, starting with a
        // delay; from Android 8 the channel's settings control sound and vibration instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(com.dradetor.mobile.hospital.tcmg.R.drawable.ic_stat_name)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), com.dradetor.mobile.hospital.tcmg.R.mipmap.ic_launcher))
                        .setContentTitle(appName)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        //震動
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        //聲音
                        .setSound(defaultSoundUri).setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody).setBigContentTitle(appName));
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Sends the token with blank index and birthday and type 3; PostTokenToServer posts this map
     * as it is.
     */
    public void register(String token) {
        nslog("Sent token to Server");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("index", "");
        params.put("birthday", "");
        params.put("type", "3");
        params.put("token", token);

        PostTokenToServer(params);
    }

    /**
     * Logs under the runtime class name; null text is skipped.
     */
    public void nslog(String text) {
        if (text != null) {
            Log.d(this.getClass().getSimpleName(), text);
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    //Token註冊
    public void PostTokenToServer(HashMap<String, String> params) {
        // A new single-thread executor is created for each call; the outcome is only logged, and
        // exceptions are printed, so callers never learn the result.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TaskParams taskParams = new TaskParams();
                // The target address comes from the shared CommonList, not from the fixed address
                // in the inner task below.
                taskParams.setUrlString(ApplicationShare.getCommonList().FCMHostAddr());
                taskParams.setTag(101);
                taskParams.setParams(params);

                try {

                    TaskReturn taskReturn = NetworkHelper.post(taskParams);
                    if (taskReturn.getResponseCode() == 200) {
                        Log.d("ContentValues", taskReturn.getResponseMessage());
                    } else {
                        Log.d("ContentValues", "Post To Server Failed");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * AsyncTask form of the same token POST to a fixed address, reporting through nslog rather
     * than printing stack traces.
     */
    private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void> {

        @Override
        protected Void doInBackground(HashMap<String, String>... hashMaps) {
            // Only the first map passed to the task is used.
            HashMap<String, String> hash_map = hashMaps[0];
            TaskParams params = new TaskParams();
            params.setUrlString("http://push.example:11905/APNSupporter/GetToken");
            params.setTag(101);
            params.setParams(hash_map);

            try {

                TaskReturn taskReturn = NetworkHelper.post(params);

                if (taskReturn.getResponseCode() == 200) {

                    nslog(taskReturn.getResponseMessage());
                } else {
                    nslog("token register false");
                }

            } catch (Exception e) {
                nslog("token register false " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
