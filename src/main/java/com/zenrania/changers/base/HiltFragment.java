/*
 * Gives TransitionFragment subclasses Hilt injection. The first onAttach builds a fragment
 * component context from the superclass context and calls inject, which goes through
 * ComponentEntryPoint to inject this object as an ExpandableFragment. getContext returns that
 * stored wrapper, so it is null before attach.
 */
package com.zenrania.changers.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltFragment extends TransitionFragment {

    private ContextWrapper componentContext3;
    /**
     * Set before the injection call so the component injects this fragment at most once.
     */
    private boolean injected4 = false;

    private void ensureInjected() {
        if (componentContext3 == null) {
            componentContext3 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            inject();
        }
    }

    @Override
    public Context getContext() {
        return componentContext3;
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureInjected();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // A fresh wrapper is built on every inflater request so inflated views resolve through the
        // component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    @Override
    protected void inject() {
        if (!injected4) {
            injected4 = true;
            ((ComponentEntryPoint) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .inject((ExpandableFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @MainThread
    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext3;
        // Rejects a second attach whose activity differs from the one inside the existing wrapper.
        dagger.hilt.internal.Preconditions.checkState(wrapper == null
                        || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureInjected();
    }
}
