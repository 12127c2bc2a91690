// Stand-in for firebase-jobdispatcher 0.8.5 (com.firebase.jobdispatcher), which no registry serves;
// Pusher Beams (push-notifications-android) needs it.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A service that does jobs: each start from GooglePlayDriver runs onStartJob; when it returns
 * false (no work left running) the service stops.
 */
public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String tag = intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
            final Bundle extras = intent.getBundleExtra(GooglePlayDriver.EXTRA_JOB);
            JobParameters params = new JobParameters() {
                @Override
                public String getTag() {
                    return tag;
                }

                @Override
                public Bundle getExtras() {
                    return extras;
                }
            };
            if (!onStartJob(params)) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
