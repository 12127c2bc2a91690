package com.zenrania.changers.challenge.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.c.d.f_2;

import e.c.b.c_2;
import e.c.b.d_2;
import e.c.b.e_2;

public abstract class ChallengeDialogBase
        extends DialogFragment
        implements c_2 {

    /**
     * Volatile for the double-checked locking in componentManager; written only under
     * componentLock.
     */
    private volatile f_2 componentHolder;

    private final Object componentLock = new Object();

    private ContextWrapper hiltContext;

    private boolean injected;

    ChallengeDialogBase() {
        injected = false;
    }

    /**
     * Only the first call wraps and injects; afterwards hiltContext is non-null and this does
     * nothing.
     */
    private void injectIfNeeded() {
        if (hiltContext == null) {
            hiltContext = f_2.b(super.getContext(), this);
            inject();
        }
    }

    @Override
    public final Object w1() {
        return componentManager().w1();
    }

    /**
     * Double-checked locking: volatile lets the unlocked read see a finished holder, and the lock
     * keeps concurrent callers from creating two.
     */
    public final f_2 componentManager() {
        if (componentHolder == null) {
            synchronized (componentLock) {
                if (componentHolder == null) {
                    componentHolder = createComponentManager();
                }
            }
        }
        return componentHolder;
    }

    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    /**
     * Null before the first onAttach; callers must not rely on a context earlier.
     */
    @Override
    public Context getContext() {
        return hiltContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.c.c.a_2.b(this);
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(f_2.c(layoutInflater, this));
    }

    protected void inject() {
        if (!injected) {
            // The flag is set before calling out, so a nested inject() returns at once.
            injected = true;
            ((DialogInjector) w1()).injectDialog((RateUsDialogFragment) e_2.a(this));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapperContext = hiltContext;
        // Passes on the first attach, or when f_2.d of the stored wrapper is this same activity. A
        // dialog re-attached to a different activity fails here.
        d_2.c(wrapperContext == null || f_2.d(wrapperContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        injectIfNeeded();
    }
}
