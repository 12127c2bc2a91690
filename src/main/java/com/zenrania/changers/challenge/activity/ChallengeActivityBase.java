/*
 * Activity base that injects itself through ChallengeActivityInjector once a context is available,
 * passing this activity cast to BaseToolbarActivity. attachBaseContext hands the superclass a base
 * context wrapped by Sydalio.wrap.
 */
package com.zenrania.changers.challenge.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class ChallengeActivityBase extends TrackingBaseActivity {
    private boolean injected5 = false;

    ChallengeActivityBase() {
        init();
    }

    private void init() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        injectMembers();
                    }
                });
    }

    @Override
    protected void injectMembers() {
        // injected5 turns any repeat call into a no-op, whichever path reaches this override. The
        // instance must be both a GeneratedComponentManagerHolder and a BaseToolbarActivity, or a
        // cast throws ClassCastException.
        if (!injected5) {
            injected5 = true;
            ((ChallengeActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectChallengeActivity((BaseToolbarActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
    }
}
