/*
 * Schedules immediate widget refresh jobs through the platform JobScheduler. scheduleNow builds
 * one job per widget receiver, using the receiver's update id as the job id and its update service
 * class as the job's service. scheduleAllWidgetUpdatesNow does this for the four widget sizes in
 * turn. A static timestamp shared by all callers drops repeat fan-outs that arrive within ten
 * seconds.
 */
package com.zaldalix.weatherforecastuk.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.zaldalix.weatherforecastuk.receiver.BaseWidgetReceiver;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_1X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_2X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X2;

public class WidgetJobScheduler {

    /**
     * Wall-clock milliseconds of the last fan-out; zero means it has not run yet in this process.
     */
    private static long lastNowRunTime;

    private WidgetJobScheduler() {
    }

    public static void scheduleNow(Context context, BaseWidgetReceiver widgetReceiver)  {
        // Text after the last underscore of the class name, e.g. WidgetReceiver_4X2 gives 4X2;
        // with no underscore the index is -1 + 1 = 0, so the whole name is kept. It is used only
        // in the log line.
        String idString = widgetReceiver.getClass().getName().substring(widgetReceiver.getClass().getName().lastIndexOf('_') + 1);
        Log.d(WidgetJobScheduler.class.getName() + ": Scheduling " + idString + " widget updates");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE);
        // JobScheduler replaces a pending job that has the same id, so repeated calls for one size
        // leave one job rather than stacking them.
        jobScheduler.schedule(new JobInfo.Builder(widgetReceiver.getWidgetUpdateId(), new ComponentName(context, widgetReceiver.getUpdateServiceClass()))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1l)
                .build());
    }

    /**
     * Synchronised as can occasionally be called multiple times.
     * Therefore only allow this to run once every ten seconds
     */
    public static synchronized void scheduleAllWidgetUpdatesNow(Context context) {
        // Example: last run at 1,000,000 ms and a call at 1,008,000 gives 8000, which is not over
        // 10000, so the call is skipped. A gap of exactly 10000 is skipped too.
        if (lastNowRunTime == 0 || System.currentTimeMillis() - lastNowRunTime > 10000) {
            Log.d(WidgetJobScheduler.class.getName() + ": Scheduling all widgets to update now");

            scheduleNow(context, new WidgetReceiver_1X1());
            scheduleNow(context, new WidgetReceiver_2X1());
            scheduleNow(context, new WidgetReceiver_4X1());
            scheduleNow(context, new WidgetReceiver_4X2());

            // The stamp is taken after scheduling, so the ten-second window starts when this
            // fan-out ends.
            lastNowRunTime = System.currentTimeMillis();
        } else {
            Log.i(WidgetJobScheduler.class.getName() + "Skipping repeat job request to schedule now() widgets");
        }
    }
}
