// Stand-in for firebase-jobdispatcher 0.8.5 (com.firebase.jobdispatcher), which no registry serves;
// Pusher Beams (push-notifications-android) needs it.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Runs a job at once by starting its JobService with the job's tag and extras (the stand-in does
 * not wait for the constraints or retry).
 */
public final class GooglePlayDriver implements Driver {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_JOB = "com.firebase.jobdispatcher.EXTRAS";

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(mContext, job.getService())
                .putExtra(EXTRA_TAG, job.getTag())
                .putExtra(EXTRA_JOB, job.getExtras());
        return mContext.startService(intent) != null
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
    }
}
