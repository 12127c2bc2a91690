/*
 * An activity base that injects itself, as a ChallengeEndedActivity, once when its context becomes
 * available, and passes the superclass a wrapped base context instead of the one it receives.
 */
package com.zenrania.changers.view.challenge;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class ChallengeEndedActivityBase extends TrackingBaseActivity {
    ChallengeEndedActivityBase() {
        init();
    }

    private boolean injected = false;

    private void init() {
        // Registered in the constructor so the listener is in place before the activity's context
        // becomes available during creation.
        addOnContextAvailableListener(new OnContextAvailableListener() {
                @Override
                public void onContextAvailable(Context context) {
                    injectMembers();
                }
            });
    }

    @Override
    protected void injectMembers() {
        if (!injected) {
            // Set before the call so any later call does nothing. The instance must be a
            // ChallengeEndedActivity whose component implements ChallengeEndedComponent, or a cast
            // throws.
            injected = true;
            ((ChallengeEndedComponent) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectEnded((ChallengeEndedActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The superclass keeps whatever Sydalio.wrap returns, not newBase itself.
        super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
    }
}
