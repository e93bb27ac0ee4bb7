/*
 * Builds and posts one notification at a time. showNotification has buildNotification wrap the
 * intent in a PendingIntent and fill in the icon, time, ticker, title and text. On Android O and
 * later it also registers a channel from the given id, name and importance. The builder is kept in
 * a field and replaced on every build.
 */
package com.soltato.seville.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.soltato.seville.R;

@SuppressWarnings("WeakerAccess") public class NotificationHelper {

  private Context context;
  private NotificationManager notificationManager;
  private NotificationCompat.Builder builder; // build a default notification

  public NotificationHelper(Context context) {
    this.context = context;
    this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Posts under id 0, so each call replaces the notification that an earlier call posted instead
   * of adding another.
   */
  public final void showNotification(String title, String text, Intent intent, String importantChannelId, String name, int importance) {
    assert notificationManager != null;
    Notification notification = buildNotification(title, text, intent, importantChannelId, name, importance);
    notificationManager.notify(0, notification);
  }

  public final Notification buildNotification(String title, String text, Intent intent, String importantChannelId, String name, int importance) {
    // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before making the new one, so a tap
    // delivers the latest intent and its extras.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 654654, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    context.getResources();
    builder = new NotificationCompat.Builder(context);
    builder.setContentIntent(contentIntent);
    NotificationCompat.Builder defaultBuilder = builder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis());
    // The notification is dismissed when the user taps it.
    defaultBuilder.setAutoCancel(true);
    defaultBuilder.setTicker(title);

    // A null title or text is left unset on the builder.
    if (title != null) {
      builder.setContentTitle(title);
    }

    if (text != null) {
      builder.setContentText(text);
    }

    // Channels exist only from API 26. There the notification is bound to the channel, and the
    // channel is registered again on each build.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      //A string constant for the Channel
      final String ONGOING_CHANNEL = importantChannelId;

      NotificationChannel mChannel = new NotificationChannel(ONGOING_CHANNEL, name, importance);
      builder.setChannelId(ONGOING_CHANNEL);
      notificationManager.createNotificationChannel(mChannel);
    }

    return builder.build();
  }
}
