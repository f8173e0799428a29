/*
 * Handles the broadcast sent when a weather warning notification is dismissed. It marks the stored
 * WeatherWarningNotification whose id came in the extras as DISMISSED, then prunes old
 * notifications from the same box.
 */
package com.zaldalix.weatherforecastuk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldalix.weatherforecastuk.model.NotificationStatus;
import com.zaldalix.weatherforecastuk.model.WeatherWarningNotification;
import com.zaldalix.weatherforecastuk.model.WeatherWarningNotification_;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_ID_KEY = "com.zaldalix.weatherforecastuk.notificationId";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }

        // Bundle.getInt returns 0 when the key is absent, so an intent with extras but no id looks
        // up entity 0.
        int notificationId = intent.getExtras().getInt(NOTIFICATION_ID_KEY);
        Log.d(this, "Updating notification (id=" + notificationId + ") to DISMISSED");

        Box<WeatherWarningNotification> notificationBox = ObjectBox.get().boxFor(WeatherWarningNotification.class);
        WeatherWarningNotification notification = notificationBox.get(notificationId);

        if (notification == null) {
            Log.e(this,"Could not find notification (id=" + notificationId + ") in database.  Unable to update status to DISMISSED");
        } else  {
            notification.setNotificationStatus(NotificationStatus.DISMISSED);
            notificationBox.put(notification);
        }

        // Remove all notifications whose validTo is more than 14 days ago
        ZonedDateTime fourteenDaysAgo = LocalDateTime.now().minusDays(14).atZone(DateUtil.getUKZoneId());
        notificationBox.query()
                .less(WeatherWarningNotification_.validTo, fourteenDaysAgo.toInstant().toEpochMilli())
                .build().remove();
    }
}
