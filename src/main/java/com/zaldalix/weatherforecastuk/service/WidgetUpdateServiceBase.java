package com.zaldalix.weatherforecastuk.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelperBase;
import com.zaldalix.weatherforecastuk.util.Log;

/**
 * Runs the update job for one widget size: it finds that size's widget ids, passes them to the
 * size's helper, and ends the job after every widget has reported completion.
 */
public abstract class WidgetUpdateServiceBase extends JobService {
    private JobParameters jobParameters;
    private int widgetsToUpdate;

    /**
     * The job scheduler relies on this method to know if all work has finished.  This method returns true if the widget
     * updates are still running and jobFinished will be called later, and false if there was nothing to do.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(this, "onStartJob()");
        this.jobParameters = jobParameters;

        // Get widget ids for the type that this service is coded for
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName widget = new ComponentName(this, this.getWidgetReceiverClassName());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widget);

        if (widgetIds.length > 0) {
            Log.d(this, "Found " + widgetIds.length + " widget ids");
            // Set before the helper starts, so completions reported during updateWidgets count
            // down from the full total.
            widgetsToUpdate = widgetIds.length;
            // Call to start updating, at the same time notifying the job scheduler that we will call jobFinished in the future
            getUpdateServiceHelper().updateWidgets(widgetIds, this);
            return true;
        } else {
            Log.d(this, "No widgets found to update");
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d(this, "onStopJob()");
        // Returning true asks JobScheduler to reschedule the job if it is stopped before
        // jobFinished is called.
        return true;
    }

    /**
     * Called by implementing services to keep track of when they finish updating so they can call jobFinished when done.
     * This will end the job for this update.
     */
    public synchronized void widgetUpdateCompleted() {
        // One call is expected for each widget id passed to the helper; jobFinished with false
        // means the finished job is not rescheduled.
        widgetsToUpdate--;
        Log.d(this, this + " widgetUpdateCompleted(). " + widgetsToUpdate + " widgets remaining to finish.");
        if (widgetsToUpdate <= 0) {
            Log.d(this, this + " service finished. Calling jobFinished();");
            jobFinished(jobParameters, false);
        }
    }

    protected abstract WidgetUpdateServiceHelperBase getUpdateServiceHelper();

    protected abstract String getWidgetReceiverClassName();
}
