package com.soltato.seville.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltato.seville.MainActivity;
import com.soltato.seville.R;
import com.soltato.seville.helpers.AlarmHelper;
import com.soltato.seville.helpers.NotificationHelper;

/**
 * Fired by the alarm AlarmHelper schedules: shows the update reminder, whose tap opens the map
 * screen with "is_from_notification" set, and schedules the next alarm.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // This extra lets MainActivity tell a tap on the reminder from a normal start.
        mainIntent.putExtra("is_from_notification", true);
        new NotificationHelper(context).showNotification(context.getString(R.string.app_name),
                context.getString(R.string.update_map_ask), mainIntent, "update_channel",
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        // Each alarm schedules the next one; without this call the reminder fires only once.
        new AlarmHelper(context).scheduleAlarm();
    }
}
