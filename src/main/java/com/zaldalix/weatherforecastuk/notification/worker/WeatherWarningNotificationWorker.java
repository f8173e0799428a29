package com.zaldalix.weatherforecastuk.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.WeatherWarningsActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IWeatherWarningDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.WeatherWarningDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.I_WeatherWarning;
import com.zaldalix.weatherforecastuk.model.NotificationStatus;
import com.zaldalix.weatherforecastuk.model.WarningType;
import com.zaldalix.weatherforecastuk.model.WeatherWarning;
import com.zaldalix.weatherforecastuk.model.WeatherWarningNotification;
import com.zaldalix.weatherforecastuk.model.WeatherWarningNotification_;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.notification.WeatherWarningNotificationManager;
import com.zaldalix.weatherforecastuk.receiver.NotificationDismissedReceiver;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.MapUtils;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.threeten.bp.Instant;

/**
 * A single run resolves the future through callbacks in this order: a location result, then the
 * warnings download, then success or failure. A new worker instance is created for each run, so
 * fields start at their defaults.
 */
public class WeatherWarningNotificationWorker extends ListenableWorker implements IWeatherWarningDataCallback, DevicePhysicalLocation.Listener {

    public static final String WARNING_ID_EXTRA = "com.zaldalix.weatherforecastuk.warning_id";

    /**
     * Set only inside startWork and the callbacks that follow it.
     */
    private ResolvableFuture<Result> future;
    /**
     * Set only from the app's selected location. A GPS fix leaves it null, and the content then
     * reads "for your location".
     */
    private String locationName;
    private double locationLatitude;
    private double locationLongitude;
    private boolean allLocationsValid;

    // set to true if the app's current location or the device location has been retrieved and set
    private boolean haveValidLocation = false;

    public WeatherWarningNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<Result> startWork() {

        Log.d(this, "startWork()");

        future = ResolvableFuture.create();

        // The periodic request stays scheduled even when this returns failure. Each later run
        // checks the preference again.
        if (!WeatherWarningNotificationManager.isWeatherWarningNotificationsEnabled()) {
            Log.e(this, "Returning immediately as user has disabled weather warning notifications");
            future.set(Result.failure());

            return future;
        }

        // try current GPS position first
        DevicePhysicalLocation.instance().registerLocationListener(this, 15000);

        return future;
    }

    @Override
    public void onWeatherWarningsRetrieved(WeatherWarnings weatherWarnings) {

        Log.d(this, "Retrieved weather warnings.  Found: " + weatherWarnings.getWarnings().size());

        for (WeatherWarning nextWarning : weatherWarnings.getWarnings()) {

            if (DateUtil.ukTime(nextWarning.getValidTo()).isBefore(DateUtil.ukTime(Instant.now()))) {
                Log.d(this, "Found expired weather warning, skipping");
                // this is a warning which has expired, so no notification is needed
                continue;
            }

            // if location set to all which include areas outside of user's current location
            allLocationsValid = WeatherForecastUKApplication.getPreferencePreferences().getBoolean("weather_warning_notification_all_uk_enabled", false);

            // check to see if 'updates' are enabled - these consist of updates to warnings which have already been issued
            // (as opposed to warnings which are new as they've never been seen before).  If this is false, then updates
            // will be ignored.
            boolean updatesEnabled = WeatherForecastUKApplication.getPreferencePreferences().getBoolean("weather_warning_notification_updates_enabled", true);

            // skip warnings that aren't active in user's location
            if (!allLocationsValid && (!haveValidLocation || !MapUtils.isWithinPolygons(nextWarning.getPolygons(), new GeoPoint(locationLatitude, locationLongitude)))) {
                Log.d(this, "Skipping " + getWarningShortId(nextWarning) + " as it doesn't fall into current location and allLocations is false");
                continue;
            }

            Log.d(this, "Found active weather warning for location used: " + nextWarning.getWarningId() + "v" + nextWarning.getVersion());

            Box<WeatherWarningNotification> notificationBox = ObjectBox.get().boxFor(WeatherWarningNotification.class);

            // attempt to find a matching warning.  A warning is considered matching if the warning ID is the same.
            // If an existing warning is found in the db that matches the identifier for the warning we're looking
            // for, version will need to be checked.  Different versions mean that the warning has been updated
            // and the notification needs re-showing.
            List<WeatherWarningNotification> notificationHistory = notificationBox.query().equal(WeatherWarningNotification_.warningId, nextWarning.getWarningId(), QueryBuilder.StringOrder.CASE_INSENSITIVE).order(WeatherWarningNotification_.versionFloat, QueryBuilder.DESCENDING).build().find();
            if (notificationHistory.isEmpty()) {

                Log.d(this, nextWarning.getWarningId() + "v" + nextWarning.getVersion() + " has never been seen before.  Raising notification.");

                // can only mean the warning has never been seen before.  This means a notification must be raised
                // and this warning ID persisted in a db
                showNeverBeforeSeenNotification(nextWarning, notificationBox);

            } else {

                // becomes true once a stored notification has decided how this warning is handled
                boolean handled = false;

                for (WeatherWarningNotification oldWarning : notificationHistory) {

                    // An older incoming version never sets handled here. The loop moves on to
                    // lower stored versions looking for an equal one.
                    if (oldWarning.getVersionFloat() != nextWarning.getVersion()) {

                        // check if this warning has been updated (as opposed to an entirely new warning) and whether the updates
                        // notifications have been disabled
                        if (nextWarning.getVersion() > oldWarning.getVersionFloat()) {

                            handled = true;

                            if (updatesEnabled) {
                                Log.d(this, nextWarning.getWarningId() + "v" + nextWarning.getVersion() + " has been updated.  Updating/reshowing notification.");

                                WeatherWarningNotification weatherWarningNotification = WeatherWarningNotification.from(nextWarning);

                                // A new record is stored for the new version rather than
                                // overwriting the old one. The next run therefore finds this
                                // version first and takes the equal-version branch.
                                notificationBox.put(weatherWarningNotification);

                                showNotification(weatherWarningNotification, true);

                                break;
                            } else {
                                Log.d(this, nextWarning.getWarningId() + "v" + nextWarning.getVersion() + " has been updated.  Not showing as updates are disabled.");
                                break;
                            }

                        }

                    } else {

                        handled = true;

                        // have a notification for the same warning ID at the same version number.
                        if (oldWarning.getNotificationStatus() == NotificationStatus.DISMISSED ||
                                oldWarning.getNotificationStatus() == NotificationStatus.VIEWED) {

                            // we may have already viewed or dismissed a matching warning!
                            Log.d(this, nextWarning.getWarningId() + "v" + nextWarning.getVersion() + " has been previously viewed or dismissed.  Not showing again.");
                        } else {
                            if (oldWarning.getNotificationStatus() == NotificationStatus.PRESENTED) {
                                // if the notification has not been viewed nor dismissed, then we have an outstanding
                                // notification that the user hasn't seen/doesn't know of.
                                Log.d(this, nextWarning.getWarningId() + "v" + nextWarning.getVersion() + " has been presented but not dismissed.");

                                // Confirm whether the notification has been accidentally dismissed (possibly caused by device reboot during app usage)
                                // Use getActivity() with the intent that shows the notification and FLAG_NO_CREATE -> returns null if there's
                                // no PendingIntent matching the intent that was dispatched.  If null is returned, a reboot may
                                // have occurred.
                                Intent targetIntent = new Intent(WeatherForecastUKApplication.CONTEXT, WeatherWarningsActivity_.class);
                                // The request code is the stored record's id, narrowed to int as
                                // in showNotification. FLAG_NO_CREATE only looks up an existing
                                // PendingIntent and never creates one.
                                PendingIntent pi = PendingIntent.getActivity(WeatherForecastUKApplication.CONTEXT, (int)oldWarning.getId(), targetIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);

                                if (pi == null)
                                {
                                    // alert user to outstanding warning
                                    Log.d(this, "-- No PendingIntent found for notification, suggesting a reboot.  Reshowing notification");
                                    showNotification(oldWarning, false);
                                    break;
                                } else {
                                    Log.d(this, "-- PendingIntent found for notification, suggesting it's still visible.  No need to reshow.");
                                }

                            } else {
                                Log.w(this, "Not able to map warning to valid scenario for warning: " + nextWarning.getWarningId() + "v" + nextWarning.getVersion());
                                Log.unexpectedScenario(new Exception("Not able to map warning to valid scenario for warning: " + nextWarning.getWarningId() + "v" + nextWarning.getVersion()));
                            }
                        }

                        // Only the first stored record with an equal version is examined.
                        break;
                    }
                }

                if (!handled) {
                    Log.w(this, "Not able to map warning to valid scenario for warning: " + nextWarning.getWarningId() + "v" + nextWarning.getVersion());
                    Log.unexpectedScenario(new Exception("Not able to map warning to valid scenario for warning: " + nextWarning.getWarningId() + "v" + nextWarning.getVersion()));
                }
            }
        }

        // This is reached only after every warning is processed. Together with the failure paths,
        // it completes the future that startWork returned.
        future.set(Result.success());
    }

    private void showNeverBeforeSeenNotification(WeatherWarning warning, Box<WeatherWarningNotification> notificationBox) {

        WeatherWarningNotification weatherWarningNotification = WeatherWarningNotification.from(warning);

        notificationBox.put(weatherWarningNotification);

        // and then show a notification to the user
        showNotification(weatherWarningNotification, false);
    }

    private String getWarningShortId(I_WeatherWarning warning) {
        // Requires a warning ID of at least three characters. A shorter ID makes substring throw.
        return warning.getWarningId().substring(0, 3) + "v" + warning.getVersion();
    }

    private String getContent(I_WeatherWarning warning) {
        StringBuilder sb = new StringBuilder("The Met Office have issued a ");

        sb.append(warning.getWarningLevel().getTitle().toLowerCase());
        sb.append(" weather warning");

        // A warning with no types, as the title allows, names none here.
        if (!warning.getWarningTypes().isEmpty()) {
            sb.append(" for ");
            renderWarningsList(sb, warning.getWarningTypes());
        }

        if (!allLocationsValid) {
            // When no location is known, nothing is added here, and the headline follows the
            // warning types directly.
            if (locationName == null && haveValidLocation) {
                sb.append(" for your location.  ");
            } else if (locationName != null && haveValidLocation) {
                sb.append(" for ");
                sb.append(locationName);
                sb.append(".  ");
            }
        } else {
            sb.append(".  ");
        }

        sb.append(warning.getWarningHeadline());

        return sb.toString();
    }

    private String getTitle(I_WeatherWarning warning, boolean updated) {
        StringBuilder sb = new StringBuilder();

        List<WarningType> warningTypeList = warning.getWarningTypes();

        if (warningTypeList.isEmpty()) {
            sb.append(warning.getWarningLevel().getTitle());
            sb.append(" weather warning");

            // With a level title of "Yellow" and types rain and wind, this gives "Yellow warning
            // for rain and wind issued". With no types it gives "Yellow weather warning issued".
            sb.append(!updated ? " issued" : " updated");

        } else {
            sb.append(warning.getWarningLevel().getTitle());
            sb.append(" warning for ");

            renderWarningsList(sb, warningTypeList);

            sb.append(!updated ? " issued" : " updated");
        }

        return sb.toString();
    }

    private void renderWarningsList(StringBuilder sb, List<WarningType> warningTypeList) {

        // The list must be non-empty, because get(0) throws on an empty list. For example, [rain]
        // gives "rain" and [rain, wind, snow] gives "rain, wind and snow".
        sb.append(warningTypeList.get(0).getWarningText().toLowerCase());

        for (int i = 1; i < warningTypeList.size(); i++) {
            if (i == warningTypeList.size() - 1) {
                sb.append(" and ");
                sb.append(warningTypeList.get(i).getWarningText().toLowerCase());
            } else {
                sb.append(", ");
                sb.append(warningTypeList.get(i).getWarningText().toLowerCase());
            }
        }
    }

    /**
     * Shows a notification on the device to inform the user of an active weather warning in the location
     * they're interested in
     *
     * @param weatherWarningNotification the weather warning to show a notification for
     * @param isUpdated whether the weather warning is an update to an existing, previously seen warning
     */
    private void showNotification(WeatherWarningNotification weatherWarningNotification, boolean isUpdated) {

        Intent targetIntent = new Intent(WeatherForecastUKApplication.CONTEXT, WeatherWarningsActivity_.class);
        targetIntent.putExtra(WARNING_ID_EXTRA, weatherWarningNotification.getId());

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(WeatherForecastUKApplication.CONTEXT);
        taskStackBuilder.addNextIntentWithParentStack(targetIntent);
        // The record id, narrowed to int, serves as the content request code, the delete request
        // code and the notification id. Reshowing the same record therefore replaces its
        // notification, and FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent((int) weatherWarningNotification.getId(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(WeatherForecastUKApplication.CONTEXT.getResources(), weatherWarningNotification.getWarningLevel().getWarningNotificationTriangle());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(WeatherForecastUKApplication.CONTEXT, weatherWarningNotification.getWarningLevel().getChannelId())
                .setSmallIcon(R.drawable.warning_triangle)
                .setLargeIcon(largeIconBitmap)
                .setContentTitle(getTitle(weatherWarningNotification, isUpdated))
                .setContentText(getContent(weatherWarningNotification))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getContent(weatherWarningNotification)))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(getOnDismissedIntent((int) weatherWarningNotification.getId()))
                .setOnlyAlertOnce(true)
                // set as the duration that the notification is valid for.  After that it'll be auto closed
                .setTimeoutAfter(weatherWarningNotification.getValidTo().toEpochMilli() - Instant.now().toEpochMilli())
                .setAutoCancel(true)
                .setPriority(weatherWarningNotification.getWarningLevel().getPriority());


        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(WeatherForecastUKApplication.CONTEXT);
        // checks if user has blocked this app's notifications.
        if (notificationManagerCompat.areNotificationsEnabled()) {
            notificationManagerCompat.notify((int) weatherWarningNotification.getId(), builder.build());

            Log.d(this, "Notification scheduled: " + weatherWarningNotification.toString());

        }
    }

    private PendingIntent getOnDismissedIntent(int notificationId) {

        Intent intent = new Intent(WeatherForecastUKApplication.CONTEXT, NotificationDismissedReceiver.class);
        intent.putExtra("com.zaldalix.weatherforecastuk.notificationId", notificationId);

        // Using the notification id as the request code keeps each dismiss PendingIntent separate.
        // Intents that differ only in extras would otherwise share one PendingIntent.
        return PendingIntent.getBroadcast(WeatherForecastUKApplication.CONTEXT.getApplicationContext(),
                notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    public void onWeatherWarningFailure() {
        Log.e(this, "Unable to get weather warnings data, therefore unable to check if any active warnings are in place");

        future.set(Result.failure());
    }

    @Override
    public void onLocationFound(Location location) {
        // If location is null, either we timed out or user has turned off location, so just use current location
        if (location == null)
        {
            Log.i(this, "Location disabled.  Use app's current location instead");
            useAppCurrentLocation();
        }
        else
        {
            Log.d(this, "Location request found");
            locationLatitude = location.getLatitude();
            locationLongitude = location.getLongitude();
            haveValidLocation = true;
        }

        WeatherWarningDataManager weatherWarningDataManager = new WeatherWarningDataManager(this);
        weatherWarningDataManager.retrieveWeatherWarningData(false);
    }

    @Override
    public void onLocationTimeout(Location lastLocation) {
        if (lastLocation == null)
        {
            Log.w(this, "Unable to acquire a location fix in the given timeframe.  Using app's current location instead");
            useAppCurrentLocation();

            WeatherWarningDataManager weatherWarningDataManager = new WeatherWarningDataManager(this);
            weatherWarningDataManager.retrieveWeatherWarningData(false);
        }
        else
        {
            Log.w(this, "Location timed out, but able to use shared preferences location");
            // This delegates to onLocationFound, which starts the warnings request, so no second
            // request is started here.
            onLocationFound(lastLocation);
        }
    }


    private void useAppCurrentLocation()
    {
        ForecastLocation forecastLocation = LocationDataHelper.getCurrentSelectedLocation();
        // With no selected location, haveValidLocation stays false. Only all-UK mode can then
        // raise notifications.
        if (forecastLocation != null)
        {
            locationLatitude = forecastLocation.getLatitude();
            locationLongitude = forecastLocation.getLongitude();
            locationName = forecastLocation.getLocationName();
            haveValidLocation = true;

            Log.d(this, "Using app current location of: " + locationName);
        }
    }
}
