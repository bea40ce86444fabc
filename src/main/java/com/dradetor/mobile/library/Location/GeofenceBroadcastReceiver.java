/*
 * Watches geofence transitions and, when the device enters one, fetches a welcome message for the
 * logged-in patient and shows it as a high-priority notification. onReceive decodes the
 * GeofencingEvent; an enter transition starts a background thread in fetchMessageAndNotify, which
 * builds a JSON request, compresses it with ZipUtils, posts it and decompresses the last line of
 * the reply. A message is shown only if the reply code is "0", data is present, its isValid is "0"
 * and the message is non-empty. showNotification then creates the channel and posts a notification
 * that opens MainActivity. Exit transitions are only logged.
 */
package com.dradetor.mobile.library.Location;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dradetor.mobile.external.module.library.common.ZipUtils;
import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.library.network.NetworkHelper;
import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.MainActivity;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Date;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GeofenceReceiver";
    /**
     * Used both by the builder and by the channel created in createNotificationChannel, so the two
     * must stay equal or the notification has no channel to post to on API 26 and above.
     */
    private static final String CHANNEL_ID = "本日看診通知";
    /**
     * A fixed id means each new welcome notification replaces the one still showing instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An errored event carries no usable transition, so it returns before reading one.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Geofence event error: " + geofencingEvent.getErrorCode());
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Log.d(TAG, "Entered Geofence");
            fetchMessageAndNotify(context);
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            Log.d(TAG, "Exited Geofence");
        }
    }

    private void fetchMessageAndNotify(Context context) {
        // The request runs on its own thread because onReceive runs on the main thread, where
        // network access throws NetworkOnMainThreadException.
        new Thread(() -> {
            MemberItem memberItem = MemberManager.getInstance().getLoginMemberItem(context);
            // Without a logged-in member the thread ends without any network call.
            if (memberItem != null && memberItem.isLogin()) {
                try {
                    JsonObject resultJson = new JsonObject();
                    // The key is the current time in whole seconds, e.g. 12_345_678 ms gives
                    // 12_345.
                    long tag = new Date().getTime() / 1000L;
                    resultJson.addProperty("type", "patient_WelcomeMessage");
                    resultJson.addProperty("key", tag);

                    JsonObject getPeriodsJson = new JsonObject();
                    getPeriodsJson.addProperty("patientNo", memberItem.getPatientNo());
                    resultJson.add("data", getPeriodsJson);
                    CommonList commonList = new CommonList();
                    String url = commonList.baseUrL + "/fromAPP";
                    String unicodeSring = ZipUtils.gxzip(resultJson.toString());
                    String result = NetworkHelper.postFHC(url, "C", unicodeSring);
                    // The reply may hold several lines and only the last one is decompressed and
                    // parsed, e.g. "a\nb" uses "b"; a reply with no newline is used whole.
                    String[] JsonStringArray = result.split("\n");
                    FHCReturnItem returnItem = new FHCReturnItem(ZipUtils.gxunzip(JsonStringArray[JsonStringArray.length - 1]));
                    // Success needs code "0" and non-null data; among these, only data whose
                    // isValid is "0" leads on to a notification.
                    if (returnItem.getCode().equals("0") && (returnItem.getData()!=null)) {
                        if(returnItem.getData().getIsValid().equals("0"))
                        {
                            // The raw data string is parsed again as JSON to read its "message"
                            // field.
                            JsonObject dataJson = JsonParser.parseString(returnItem.getDataStirng()).getAsJsonObject();
                            Log.d("Entered Geofence",dataJson.get("message").getAsString());
                            String message = dataJson.get("message").getAsString();
                            // An empty message posts nothing.
                            if(message.length()>0)
                            {
                                showNotification(context,message);
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed request is only logged, so the user simply gets no notification.
                    Log.e(TAG, "Welcome message request failed", e);
                }
            }
        }).start();
    }

    private void showNotification(Context context,String message) {
        // The channel is ensured before every post; registering a channel id that already exists
        // does not create a second channel.
        createNotificationChannel(context);

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // drops the existing task so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent, and a mutability flag must
        // be given on Android 12 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle("本日就診通知")
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Below API 26 channels do not exist and the builder's priority is used instead, so nothing is
     * registered there.
     */
    private void createNotificationChannel(Context context) {
        // 在 Android Oreo (API 26) 和更高版本中，需要創建通知頻道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "範例醫療體系通知";
            String description = "通知使用者進入院區範圍的訊息";
            // High importance is the API 26+ counterpart of the builder's PRIORITY_HIGH, letting
            // the notification appear as a heads-up.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // 註冊通知頻道
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
