// Stand-in for firebase-jobdispatcher 0.8.5 (com.firebase.jobdispatcher), which no registry serves;
// Pusher Beams (push-notifications-android) needs it.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** What a running job was scheduled with. */
public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
