/*
 * Schedules one exact wake-up alarm for a random second in the 19:00:00 to 22:59:59 range on the
 * next day. scheduleAlarm takes the time from randomAlarmTime and the PendingIntent from
 * buildAlarmIntent, which targets AlarmReceiver with alarmAction, and passes both to AlarmManager.
 */
package com.soltato.seville.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.soltato.seville.receivers.AlarmReceiver;
import com.facebook.stetho.common.LogUtil;

import java.util.Calendar;
import java.util.Random;

public final class AlarmHelper
{
    private Context context;
    public static String alarmAction = "com.soltato.my_alarm_action";

    public AlarmHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Both bounds are inclusive: for (19, 22), nextInt(4) yields 0 to 3, and adding 19 gives 19 to
     * 22. max must not be below min, because nextInt throws for a bound of zero or less.
     */
    private static int randomInRange(int min, int max)
    {
        return new Random().nextInt((max - min) + 1) + min;
    }

    private PendingIntent buildAlarmIntent()
    {
        // Prepare the alarm intent.
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        intent.setAction(alarmAction);
        // The fixed request code and FLAG_UPDATE_CURRENT give every call the same PendingIntent,
        // so a new setExact replaces a pending alarm instead of adding a second one.
        return PendingIntent.getBroadcast(this.context, 446, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Calendar randomAlarmTime()
    {
        // Starts from the current moment, so the milliseconds keep their current value; the add
        // below then moves the date one day ahead, carrying into month and year, so the alarm
        // always lands tomorrow.
        Calendar calendar = Calendar.getInstance();

        // Get a random time between 19:xx and 22:59
        calendar.set(Calendar.HOUR_OF_DAY, randomInRange(19, 22));
        calendar.set(Calendar.MINUTE, randomInRange(0, 59));
        calendar.set(Calendar.SECOND, randomInRange(0, 59));

        // Add one day
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        return calendar;
    }

    public final void scheduleAlarm()
    {
        // Generate new alarm time
        Calendar alarmTime = randomAlarmTime();

        // Get an instance of the AlarmManager, build PendingIntent and setup alarm.
        PendingIntent pendingAlarmIntent = buildAlarmIntent();
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingAlarmIntent);
        // The minute is not zero-padded and the last value is the Calendar day-of-week number,
        // e.g. "Alarm: 20:5, 3" for 20:05 on a Tuesday.
        LogUtil.d("AlarmHelper", "Alarm: " + alarmTime.get(Calendar.HOUR_OF_DAY) + ":" + alarmTime.get(Calendar.MINUTE) + ", " + alarmTime.get(Calendar.DAY_OF_WEEK));
    }
}
