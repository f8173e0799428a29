package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for firebase-jobdispatcher's JobService: a service that runs jobs. No dispatcher exists
 * here to bind to it, so jobFinished only logs that the job is over.
 */
public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Log.d("JobService", "Job " + (job == null ? null : job.getTag()) + " finished, reschedule: " + needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
