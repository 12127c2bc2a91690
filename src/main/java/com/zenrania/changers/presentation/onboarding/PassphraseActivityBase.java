/*
 * Base for PassphraseActivity that performs its Hilt member injection once. A listener added in
 * the constructor fires when the activity's context becomes available and calls injectMembers,
 * which hands this activity to the generated component cast to PassphraseActivityInjector.
 */
package com.zenrania.changers.presentation.onboarding;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class PassphraseActivityBase extends TrackingBaseActivity {
    private boolean injected;

    PassphraseActivityBase() {
        this.injected = false;
        init();
    }

    private void init() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                PassphraseActivityBase.this.injectMembers();
            }
        });
    }

    @Override
    protected void injectMembers() {
        // The flag is checked and set before the component call, so a second call from the
        // listener or a superclass does nothing.
        if (!this.injected) {
            this.injected = true;
            ((PassphraseActivityInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((PassphraseActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through Sydalio.wrap before the superclass stores it.
        super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
    }
}
