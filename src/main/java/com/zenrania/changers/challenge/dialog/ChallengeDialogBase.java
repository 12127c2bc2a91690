/*
 * Dialog fragment base that injects itself the first time it attaches. Either onAttach overload
 * calls injectIfNeeded, which wraps the host context with
 * FragmentComponentManager.createContextWrapper, keeps that wrapper as the fragment's context and
 * runs inject. inject casts generatedComponent() to DialogInjector and hands over this fragment as
 * a RateUsDialogFragment. The component comes from a FragmentComponentManager created lazily under
 * a lock.
 */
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

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class ChallengeDialogBase
        extends DialogFragment
        implements GeneratedComponentManagerHolder {

    private volatile FragmentComponentManager componentHolder;

    private final Object componentLock = new Object();

    private ContextWrapper hiltContext;

    private boolean injected;

    ChallengeDialogBase() {
        injected = false;
    }

    private void injectIfNeeded() {
        // hiltContext doubles as the attached-once marker: whichever onAttach overload runs first
        // creates it and injects, and the other finds it set and skips.
        if (hiltContext == null) {
            hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            inject();
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final FragmentComponentManager componentManager() {
        // The volatile read avoids the lock after the first call, and the inner check stops a
        // thread that waited on componentLock from overwriting a manager already stored.
        if (componentHolder == null) {
            synchronized (componentLock) {
                if (componentHolder == null) {
                    componentHolder = createComponentManager();
                }
            }
        }
        return componentHolder;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public Context getContext() {
        // Returns null before the first onAttach, since hiltContext is only set in injectIfNeeded.
        return hiltContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this);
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
        // Builds a fresh wrapper around the superclass inflater on every call; nothing is cached.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((DialogInjector) generatedComponent()).injectDialog((RateUsDialogFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapperContext = hiltContext;
        // Passes on the first attach, or when FragmentComponentManager.findActivity of the stored wrapper is this same activity. A
        // dialog re-attached to a different activity fails here.
        Preconditions.checkState(wrapperContext == null || FragmentComponentManager.findActivity(wrapperContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        injectIfNeeded();
    }
}
