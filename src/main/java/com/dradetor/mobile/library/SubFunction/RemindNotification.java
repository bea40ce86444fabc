/*
 * Turns an alarm's "notification content" extra into a posted notification and closes at once
 * without showing a screen of its own. The notification uses the remind_notification channel,
 * carries the text in both a custom layout and an expandable big-text style, and opens
 * MainActivity in a new task when tapped.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.tcmg.MainActivity;
import com.calvazo.mhbsdk.R;

public class RemindNotification extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String content=getIntent().getExtras().getString("notification content");

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent piIntent;
        if(Build.VERSION.SDK_INT>=31){
            // The current time cast to int serves as request code, so each notification gets its
            // own PendingIntent instead of reusing an earlier one.
            piIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),intent,PendingIntent.FLAG_MUTABLE);
        }
        else {
            piIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        String appName=getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "remind_notification");
        RemoteViews remoteViews=new RemoteViews(this.getPackageName(), com.dradetor.mobile.hospital.tcmg.R.layout.custom_notification);
        remoteViews.setTextViewText(R.id.text,content);

        builder.setSmallIcon(com.dradetor.mobile.hospital.tcmg.R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), com.dradetor.mobile.hospital.tcmg.R.mipmap.ic_launcher))
                .setContentTitle(appName)
                .setContentText(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setContent(remoteViews)
                .setContentIntent(piIntent);

        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(content)
                .setBigContentTitle(appName)
        );

        NotificationManager manager;
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // Android 8.0 and later require a channel for notifications, so it is created on every
            // run before notify.
            manager.createNotificationChannel(new NotificationChannel("remind_notification", appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification ID also comes from the current time, so a new reminder does not replace
        // one still shown.
        manager.notify((int) System.currentTimeMillis(), builder.build());

        finish();
        super.onCreate(savedInstanceState);
    }
}
