/*
 * A Firebase JobDispatcher service that counts installed widgets across eight provider components,
 * namely the four current receiver classes and four providers named only by string. Each
 * widgetUpdateCompleted call lowers that count, and the job is finished once it reaches zero or
 * below. onStartJob starts no updates itself and returns the foundActiveWidgets field as its
 * still-running answer. combine is a standalone static helper for joining id arrays.
 */
package com.zaldalix.weatherforecastuk.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_1X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_2X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X2;
import com.zaldalix.weatherforecastuk.util.Log;

public class Redundant_WidgetSchedulerService extends JobService {
    private JobParameters params;
    /**
     * Outstanding update count; onStartJob adds to it and widgetUpdateCompleted subtracts from it.
     */
    private int widgetsToUpdate;
    boolean foundActiveWidgets = false;

    public Redundant_WidgetSchedulerService() {
        super();
        Log.e("Hello world.");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(this, this + " onStartJob() for " + params.getTag());

        // Get total number of active widgets
        this.params = params;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName baseWidget1x1 = new ComponentName(this, WidgetReceiver_1X1.class.getName());
        ComponentName baseWidget2x1 = new ComponentName(this, WidgetReceiver_2X1.class.getName());
        ComponentName baseWidget4x1 = new ComponentName(this, WidgetReceiver_4X1.class.getName());
        ComponentName baseWidget4x2 = new ComponentName(this, WidgetReceiver_4X2.class.getName());
        // These four providers are named by class-name strings rather than class references, and
        // getAppWidgetIds returns the ids bound to each name.
        ComponentName updaterWidget1x1 = new ComponentName(this, "com.zaldalix.weatherforecastuk.service.Widget_1x1_UpdateService");
        ComponentName updaterWidget2x1 = new ComponentName(this, "com.zaldalix.weatherforecastuk.service.Widget_2x1_UpdateService");
        ComponentName updaterWidget4x1 = new ComponentName(this, "com.zaldalix.weatherforecastuk.service.Widget_4x1_UpdateService");
        ComponentName updaterWidget4x2 = new ComponentName(this, "com.zaldalix.weatherforecastuk.service.Widget_4x2_UpdateService");
        int[] appWidgetIds1x1 = appWidgetManager.getAppWidgetIds(baseWidget1x1);
        int[] appWidgetIds2x1 = appWidgetManager.getAppWidgetIds(baseWidget2x1);
        int[] appWidgetIds4x1 = appWidgetManager.getAppWidgetIds(baseWidget4x1);
        int[] appWidgetIds4x2 = appWidgetManager.getAppWidgetIds(baseWidget4x2);
        int[] legacyWidgetIds1x1 = appWidgetManager.getAppWidgetIds(updaterWidget1x1);
        int[] legacyWidgetIds2x1 = appWidgetManager.getAppWidgetIds(updaterWidget2x1);
        int[] legacyWidgetIds4x1 = appWidgetManager.getAppWidgetIds(updaterWidget4x1);
        int[] legacyWidgetIds4x2 = appWidgetManager.getAppWidgetIds(updaterWidget4x2);

        // Sums all eight arrays; e.g. two 1x1 widgets plus one legacy 4x2 widget gives 3, so three
        // widgetUpdateCompleted calls finish the job.
        widgetsToUpdate += appWidgetIds1x1.length;
        widgetsToUpdate += appWidgetIds2x1.length;
        widgetsToUpdate += appWidgetIds4x1.length;
        widgetsToUpdate += appWidgetIds4x2.length;
        widgetsToUpdate += legacyWidgetIds1x1.length;
        widgetsToUpdate += legacyWidgetIds2x1.length;
        widgetsToUpdate += legacyWidgetIds4x1.length;
        widgetsToUpdate += legacyWidgetIds4x2.length;

        return foundActiveWidgets; // Returning true indicates that the job is still executing.
    }

    /**
     * Copies a's elements and then b's into a new array, e.g. {1,2} and {3} give {1,2,3}; a null
     * argument throws NullPointerException on length.
     */
    public static int[] combine(int[] a, int[] b){
        int length = a.length + b.length;
        int[] result = new int[length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d(this, this + " onStopJob()");
        // Returning false tells the dispatcher not to retry the job after it is stopped.
        return false;
    }

    /**
     * Synchronized so concurrent completions each decrement once; the <= 0 test also finishes on
     * the first call when the count started at zero.
     */
    public synchronized void widgetUpdateCompleted() {
        widgetsToUpdate--;
        Log.d(this, this + " widgetUpdateCompleted(). " + widgetsToUpdate + " widgets remaining to finish.");
        if (widgetsToUpdate <= 0) {
            Log.d(this, this + " job finished.");
            jobFinished(params, false);
        }
    }
}
