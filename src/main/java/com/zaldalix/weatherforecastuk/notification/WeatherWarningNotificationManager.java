/*
 * Schedules and cancels a recurring background check for weather warnings, exposes the user
 * preference that turns it on or off, and creates the notification channels those warnings are
 * posted to. Scheduling enqueues a unique periodic job that runs WeatherWarningNotificationWorker
 * and carries a tag, and stopping cancels by that tag. The worker reads the enabled preference at
 * the start of each run and ends with failure when it is off. Channels must exist on Android 8 and
 * later before the worker posts to them, because the worker picks a channel from the warning
 * level.
 */
package com.zaldalix.weatherforecastuk.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.WeatherWarningsActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.notification.worker.WeatherWarningNotificationWorker;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Class to control raising, suppressing and showing of notifications
 */
public class WeatherWarningNotificationManager {

    /**
     * A tag describing the work request for weather warning notifications
     */
    private static final String WEATHER_WARNING_NOTIFICATION_TAG = "weatherWarningNotificationTag";

    /**
     * Schedules work request which will check every 15 minutes for updates to the weather warnings and will
     * raise notifications on the device when a new warning is issued for the area
     */
    public static void initialisePeriodicWorkRequestForWeatherWarningNotifications() {

        Log.d(WeatherWarningNotificationManager.class.getName() +  " - Initialising PeriodicWorkRequest for weather warning notifications");

        PeriodicWorkRequest weatherWarningNotificationCheckRequest;

        // An empty Constraints object puts no requirements on the job, so each run can happen
        // without network, charging or idle conditions.
        Constraints constraints = new Constraints.Builder()
                .build();

        // without fine location permission the first check is delayed by five minutes
        if (ActivityCompat.checkSelfPermission(WeatherForecastUKApplication.CONTEXT, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Fifteen minutes is the shortest period WorkManager allows for periodic work.
            weatherWarningNotificationCheckRequest = new PeriodicWorkRequest.Builder(
                    WeatherWarningNotificationWorker.class,
                    15, TimeUnit.MINUTES)
                    .addTag(WEATHER_WARNING_NOTIFICATION_TAG)
                    .setConstraints(constraints)
                    .build();
        } else {
            // The initial delay applies only to the first run, and later runs follow the 15-minute
            // period. Both branches add the same tag, so stopping cancels either variant.
            weatherWarningNotificationCheckRequest = new PeriodicWorkRequest.Builder(
                    WeatherWarningNotificationWorker.class,
                    15, TimeUnit.MINUTES)
                    .setInitialDelay(5, TimeUnit.MINUTES)
                    .addTag(WEATHER_WARNING_NOTIFICATION_TAG)
                    .setConstraints(constraints)
                    .build();
        }
        // With KEEP, a later call while a job with this unique name is already queued drops the
        // new request. The permission state at the first enqueue therefore decides which variant
        // stays, and repeated calls never reset the schedule.
        WorkManager.getInstance(WeatherForecastUKApplication.CONTEXT).enqueueUniquePeriodicWork("weatherWarningNotificationCheck", ExistingPeriodicWorkPolicy.KEEP, weatherWarningNotificationCheckRequest);
    }

    public static void stopPeriodicWorkRequestForWeatherWarningNotifications() {
        Log.d(WeatherWarningNotificationManager.class.getName() +  " - Stopping periodic work for weather warning notifications.  No more notifications will be raised.");

        // Cancelling by tag rather than by unique name still reaches this job, because both
        // request variants were built with the tag.
        WorkManager.getInstance(WeatherForecastUKApplication.CONTEXT).cancelAllWorkByTag(WEATHER_WARNING_NOTIFICATION_TAG);
    }

    public static boolean isWeatherWarningNotificationsEnabled() {

        // With a default of true, notifications stay on until the user turns the preference off,
        // and only then does the worker return failure straight away.
        return  WeatherForecastUKApplication.getPreferencePreferences().getBoolean("weather_warning_notifications_enabled", true);
    }

    /**
     * Creates a notification channel for the different warning levels.  Has no effect with pre-Android 8 devices
     * as notification channels were only introduced in Android Oreo.
     */
    public static void createNotificationChannels() {

        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.d(WeatherWarningNotificationManager.class.getName() +  " - Setting notification channels for weather warning notifications");

            // The Class overload of getSystemService needs API 23, which the surrounding Android 8
            // check already guarantees.
            NotificationManager notificationManager = WeatherForecastUKApplication.CONTEXT.getSystemService(NotificationManager.class);

            // The worker builds each notification with warningLevel.getChannelId(), so each level
            // it posts must have a channel created here first. On Android 8 and later, a
            // notification sent to a channel that does not exist is not shown.
            NotificationChannel yellowChannel = new NotificationChannel(
                    WarningLevel.YELLOW.getChannelId(),
                    "Yellow Weather Warnings",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            yellowChannel.setDescription("Yellow level weather warning alerts");
            notificationManager.createNotificationChannel(yellowChannel);

            // Amber and red use high importance, which allows heads-up display, while yellow stays
            // at default importance.
            NotificationChannel amberChannel = new NotificationChannel(
                    WarningLevel.AMBER.getChannelId(),
                    "Amber Weather Warnings",
                    NotificationManager.IMPORTANCE_HIGH
            );
            amberChannel.setDescription("Amber level weather warning alerts");
            notificationManager.createNotificationChannel(amberChannel);

            NotificationChannel redChannel = new NotificationChannel(
                    WarningLevel.RED.getChannelId(),
                    "Red Weather Warnings",
                    NotificationManager.IMPORTANCE_HIGH
            );
            redChannel.setDescription("Red level weather warning alerts");
            notificationManager.createNotificationChannel(redChannel);
        }
    }

    /**
     * Posts a fixed sample warning through a separate test channel, and only on Android 8 or
     * later. Below that version, nothing happens.
     */
    public static void raiseTestNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = WeatherForecastUKApplication.CONTEXT.getSystemService(NotificationManager.class);

            String testChannelId = "myTestChannel";

            NotificationChannel testChannel = new NotificationChannel(
                    testChannelId,
                    "Weather Forecast UK Test",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            testChannel.setDescription("Test weather warning alerts");

            // The channel is created before the builder refers to testChannelId, so the test
            // notification has a channel to appear in.
            notificationManager.createNotificationChannel(testChannel);


            // The same fixed number serves as both the notification id and the PendingIntent
            // request code. Repeated test calls therefore replace one notification instead of
            // stacking new ones.
            int notificationId = 987654321;

            Intent targetIntent = new Intent(WeatherForecastUKApplication.CONTEXT, WeatherWarningsActivity_.class);
            targetIntent.putExtra("com.zaldalix.weatherforecastuk", notificationId);

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(WeatherForecastUKApplication.CONTEXT);
            // The back stack is built from the parent declared in the manifest, so pressing Back
            // from the warnings screen returns to that parent instead of leaving the app.
            taskStackBuilder.addNextIntentWithParentStack(targetIntent);
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, and
            // FLAG_IMMUTABLE stops other apps from changing it.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Bitmap largeIconBitmap = BitmapFactory.decodeResource(WeatherForecastUKApplication.CONTEXT.getResources(), R.drawable.warning_triangle_amber);

            String contentText = "The Met Office have issued a yellow weather warning for heavy rain for your location.  Likelihood: High, Impact: moderate";

            // setOnlyAlertOnce keeps a repost under the same id from sounding again, and
            // setAutoCancel removes the notification when it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(WeatherForecastUKApplication.CONTEXT, testChannelId)
                    .setSmallIcon(R.drawable.warning_triangle)
                    .setLargeIcon(largeIconBitmap)
                    .setContentTitle("Amber warning for heavy rain")
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setPriority(3);


            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(WeatherForecastUKApplication.CONTEXT);
            // If the user has blocked the app's notifications, nothing is posted and no error is
            // raised.
            if (notificationManagerCompat.areNotificationsEnabled()) {   // checks if user has blocked this app's notifications.
                notificationManagerCompat.notify(notificationId, builder.build());
            }

        }
    }
}
