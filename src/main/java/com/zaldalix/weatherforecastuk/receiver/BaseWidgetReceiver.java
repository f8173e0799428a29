/*
 * Widget receivers share this base, and each subclass supplies a job id, an update JobService
 * class and a layout. A system update request schedules that service as a job needing any network.
 * Deleting widgets removes each one's single matching stored WidgetConfig from ObjectBox. A
 * refresh broadcast swaps the refresh button for a progress indicator on every widget of the
 * concrete provider, then asks WidgetJobScheduler to run the update now. Scheduling again under
 * the same job id replaces that subclass's pending job rather than adding another.
 */
package com.zaldalix.weatherforecastuk.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetConfig_;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

import io.objectbox.Box;

import java.util.List;

/**
 * Abstract class from which all appwidget broadcast receivers extend from
 */
public abstract class BaseWidgetReceiver extends AppWidgetProvider {
    /**
     * Custom action that onReceive tests for; AppWidgetProvider's own dispatch ignores actions it
     * does not know, so only the check below handles it.
     */
    public static final String WIDGET_REFRESH_ACTION = "widgetRefreshRequested";

    /**
     * Used as the JobInfo id, so each subclass needs a value distinct from the other sizes or
     * their scheduled jobs would replace one another.
     */
    public abstract int getWidgetUpdateId();
    public abstract Class<?> getUpdateServiceClass();
    protected abstract int getWidgetLayout();

    /**
     * Final so every size schedules the same way; appWidgetIds are not passed on because the job
     * service looks up all ids of its provider itself.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(this, this.toString() + ":onUpdate()");

        scheduleWidgetUpdateJob(context);
    }

    private void scheduleWidgetUpdateJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName(context, getUpdateServiceClass());

        // The job requires any network connection
        JobInfo jobInfo = new JobInfo.Builder(getWidgetUpdateId(), componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        jobScheduler.schedule(jobInfo);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(this, this.toString() + ":onEnabled()");
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(this, this.toString() + ":onDisabled()");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(this, this.toString() + ":onDeleted()");

        // Each deleted id is queried separately; zero matches or more than one match is only
        // logged, so duplicate configs are left untouched.
        Box<WidgetConfig> widgetConfigBox = ObjectBox.get().boxFor(WidgetConfig.class);
        List<WidgetConfig> foundConfigs;
        for (int appWidgetId : appWidgetIds) {
            foundConfigs = widgetConfigBox
                    .query()
                    .equal(WidgetConfig_.widgetId, appWidgetId)
                    .build().find();
            if (foundConfigs.isEmpty()) {
                Log.w(this, "Request to delete widget id " + appWidgetId
                        + " but no config was found");
            } else if (foundConfigs.size() > 1) {
                Log.w(this, "Request to delete widget id " + appWidgetId
                        + " but found " + foundConfigs.size() + " matching configs! Not deleting any of them");
            } else {
                Log.i(this, "Removing widget: " + foundConfigs.get(0).toString());
                widgetConfigBox.remove(foundConfigs.get(0));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so standard widget broadcasts still reach onUpdate, onDeleted, onEnabled
        // and onDisabled before the custom action is checked.
        super.onReceive(context, intent);
        Log.d(this, " onReceive - " + intent.getAction());

        if (WIDGET_REFRESH_ACTION.equals(intent.getAction())) {
            handleManualWidgetRefreshRequest(context);
        }
    }

    private void handleManualWidgetRefreshRequest(Context context) {
        // Show the progress indicator in place of the refresh button on all widgets of this type
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                getWidgetLayout());
        remoteViews.setViewVisibility(R.id.indeterminateIcon, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.refreshButton, View.GONE);

        // Built from the runtime class, so only widgets of the concrete subclass get the progress
        // indicator.
        ComponentName thisWidget = new ComponentName(context.getPackageName(),
                this.getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

        // Kick off the widget update service
        WidgetJobScheduler.scheduleNow(context, this);
    }
}
