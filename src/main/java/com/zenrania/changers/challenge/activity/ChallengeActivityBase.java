package com.zenrania.changers.challenge.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import e.c.b.c_2;
import e.c.b.e_2;

public abstract class ChallengeActivityBase extends TrackingBaseActivity {
    /**
     * A separate flag for this class's injection, so repeat context callbacks inject only once.
     */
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

    /**
     * Does not call super.injectMembers, so only the challenge injector runs from this override.
     */
    @Override
    protected void injectMembers() {
        if (!injected5) {
            // Set before calling out, so a nested call returns at once.
            injected5 = true;
            ((ChallengeActivityInjector) ((c_2) e_2.a(this)).w1())
                    .injectChallengeActivity((BaseToolbarActivity) e_2.a(this));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
    }
}
