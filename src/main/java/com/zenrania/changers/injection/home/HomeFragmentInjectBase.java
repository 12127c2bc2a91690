/*
 * Injects a CashDonationFragment through Hilt before it is used. The first onAttach wraps the host
 * context in a ContextWrapper tied to this fragment, then inject casts the generated component to
 * HomeFragmentInjector and hands it this fragment. getContext and onGetLayoutInflater both expose
 * fragment-bound wrappers instead of the bare host context.
 */
package com.zenrania.changers.injection.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.home.DonationProgressFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HomeFragmentInjectBase extends DonationProgressFragment {
    /**
     * Null until the first attach, so getContext returns null before then; once it is non-null it
     * also marks that ensureInjected has run.
     */
    private ContextWrapper hostContext;
    private boolean injected = false;

    private void ensureInjected() {
        if (this.hostContext == null) {
            this.hostContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            inject();
        }
    }

    @Override
    public Context getContext() {
        return this.hostContext;
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs after super.onAttach, when super.getContext can supply the host context to wrap.
        ensureInjected();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    @Override
    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((HomeFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((CashDonationFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hostContext;
        // Throws IllegalStateException if the existing wrapper belongs to a different activity; a
        // first attach, or another attach to the same activity, passes.
        dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureInjected();
    }
}
