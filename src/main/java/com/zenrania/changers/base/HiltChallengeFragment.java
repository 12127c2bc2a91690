/*
 * Adds Hilt field injection to BaseChallengeFragment. On the first attach, either onAttach
 * overload wraps the superclass context in a fragment component context and calls inject. inject
 * casts the generated component to FragmentEntryPoint and injects this object as a
 * TransitionFragment. getContext and the layout inflater both hand out these component-aware
 * contexts.
 */
package com.zenrania.changers.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltChallengeFragment extends BaseChallengeFragment {

    private ContextWrapper componentContext2;
    /**
     * Keeps inject to one run even when a subclass or caller invokes it again.
     */
    private boolean injected3 = false;

    private void ensureInjected() {
        if (componentContext2 == null) {
            // Uses super.getContext because this class's getContext returns this field, which is
            // still null here.
            componentContext2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            inject();
        }
    }

    @Override
    public Context getContext() {
        return componentContext2;
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureInjected();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    @Override
    protected void inject() {
        if (!injected3) {
            injected3 = true;
            ((FragmentEntryPoint) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .inject((TransitionFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @MainThread
    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext2;
        // A repeat attach must bring the same activity found inside the stored wrapper; the first
        // attach passes because the wrapper is still null.
        dagger.hilt.internal.Preconditions.checkState(wrapper == null
                        || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureInjected();
    }
}
