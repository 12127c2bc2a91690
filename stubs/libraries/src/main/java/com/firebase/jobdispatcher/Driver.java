// Stand-in for firebase-jobdispatcher 0.8.5 (com.firebase.jobdispatcher), which no registry serves;
// Pusher Beams (push-notifications-android) needs it.
package com.firebase.jobdispatcher;

/** Hands jobs to whatever runs them. */
public interface Driver {
    /** Returns one of the FirebaseJobDispatcher.SCHEDULE_RESULT_* codes. */
    int schedule(Job job);
}
