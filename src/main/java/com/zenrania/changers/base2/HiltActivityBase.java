package com.zenrania.changers.base2;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.c.d.a_2;

import e.c.b.c_2;
import e.c.b.e_2;

public abstract class HiltActivityBase extends AppCompatActivity
        implements c_2 {
    private volatile a_2 componentHolder;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Registers the listener during construction, so injection is queued before any context
     * exists.
     */
    HiltActivityBase() {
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
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.c.c.a_2.a(this);
    }

    /**
     * Double-checked locking: volatile lets the unlocked read see a finished holder, and the lock
     * stops two threads from each creating one.
     */
    public final a_2 componentManager() {
        if (componentHolder == null) {
            synchronized (componentLock) {
                if (componentHolder == null) {
                    componentHolder = createComponentManager();
                }
            }
        }
        return componentHolder;
    }

    protected a_2 createComponentManager() {
        return new a_2(this);
    }

    protected void injectMembers() {
        if (!injected) {
            // The flag is set before the call, so a repeat context callback or reentrant call
            // injects only once.
            injected = true;
            ((ActivityInjector) w1())
                    .injectActivity((TrackingBaseActivity) e_2.a(this));
        }
    }

    @Override
    public final Object w1() {
        return componentManager().w1();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
    }
}
