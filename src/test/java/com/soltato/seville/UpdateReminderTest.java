/*
 * Follows the update reminder from the alarm scheduled at launch to the finished download. The
 * alarm fires, a notification appears, opening it shows the update dialog, and accepting runs the
 * download toolbar until it hides. The data server rule and the shadowed download manager record
 * every request, so the test can check that only the manifest was fetched.
 */
package com.soltato.seville;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltato.seville.helpers.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.AndroidDownloadManager.class)
public class UpdateReminderTest {

    /**
     * A JUnit rule, so the data server is set up and torn down around each test; its received()
     * list is what the closing assertion reads.
     */
    @Rule
    public final DownloadHost.Server data = new DownloadHost.Server();

    /**
     * Reads scheduled alarms through Robolectric's AlarmManager shadow for the given context.
     */
    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void eveningAlarmNotifiesAndTheUpdateRunsTheDownloadChain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Context screen = AppRunner.startFromLauncher();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(screen).getNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.triggerAtTime);
        // The reminder must trigger within hours 19 to 22 inclusive; a trigger at 20:15 passes,
        // one at 23:00 fails.
        assertTrue(time.get(Calendar.HOUR_OF_DAY) >= 19 && time.get(Calendar.HOUR_OF_DAY) <= 22);

        // Sending the alarm's PendingIntent runs its receiver as the alarm would, without waiting
        // for the trigger time.
        alarm.operation.send();
        AppRunner.settle();

        // getNextScheduledAlarm above removed the first alarm, so a further one here means firing
        // scheduled the next reminder.
        assertNotNull(alarms(screen).peekNextScheduledAlarm());
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("A new version of the map is available. Update the map?", shadowOf(notification).getContentText());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = (MainActivity) AppRunner.open(opened);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of the map is available. Update the map?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the click starts the download before the
        // toolbar's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.downloadToolbar.getVisibility());
        // The toolbar must go from VISIBLE to GONE, which the test takes as the download chain
        // having ended.
        assertTrue(DownloadHost.await(() -> activity.downloadToolbar.getVisibility() == View.GONE));

        // The manifest came from the data server; every part was present, so none was downloaded.
        assertEquals(Arrays.asList("GetJson?id=xch"), data.server.received());
        assertEquals(0, shadowOf(DownloadHost.manager()).getRequestCount());
        // With no part enqueued, download_id keeps its default of 0.
        assertEquals(0L, Preferences.getLong2("download_id"));
    }
}
