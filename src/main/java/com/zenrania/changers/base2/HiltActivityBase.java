/*
 * Activity base that injects its dependencies once, as soon as a context is available. The
 * constructor registers a listener whose callback calls injectMembers. That method takes the
 * component from a lazily created ActivityComponentManager, casts it to ActivityInjector and
 * passes in this activity cast to TrackingBaseActivity. The same manager backs
 * generatedComponent().
 */
package com.zenrania.changers.base2;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltActivityBase extends AppCompatActivity
        implements GeneratedComponentManagerHolder {
    private volatile ActivityComponentManager componentHolder;
    private final Object componentLock = new Object();
    /**
     * Makes a second injectMembers call do nothing; because it is set before the injection call,
     * an injection that throws is not retried.
     */
    private boolean injected = false;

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
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this);
    }

    public final ActivityComponentManager componentManager() {
        // The volatile read skips the lock once a manager exists; the re-check inside the lock
        // keeps a thread that waited from replacing the manager another thread stored.
        if (componentHolder == null) {
            synchronized (componentLock) {
                if (componentHolder == null) {
                    componentHolder = createComponentManager();
                }
            }
        }
        return componentHolder;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectMembers() {
        if (!injected) {
            injected = true;
            ((ActivityInjector) generatedComponent())
                    .injectActivity((TrackingBaseActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
    }
}
