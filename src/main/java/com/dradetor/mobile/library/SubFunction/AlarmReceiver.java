/*
 * Turns an alarm broadcast into a RemindNotification activity and passes along its notification
 * content extra. NEW_TASK is needed because a receiver context has no activity task.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Intent i = new Intent(context, RemindNotification.class);
        i.putExtra("notification content", intent.getExtras().getString("notification content"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
