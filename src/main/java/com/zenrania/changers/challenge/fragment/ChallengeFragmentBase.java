/*
 * Fragment base, built on TransitionFragment, that injects itself once on first attach. Both
 * onAttach overloads call ensureInjected, which wraps the host context with
 * FragmentComponentManager.createContextWrapper, stores it as the value getContext returns and
 * calls inject. inject casts this instance's generatedComponent() to ChallengeFragmentInjector and
 * passes in this fragment as an InviteFriendsFragment.
 */
package com.zenrania.changers.challenge.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.base.TransitionFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class ChallengeFragmentBase
        extends TransitionFragment {
    private ContextWrapper hiltContext;
    private boolean injected6;

    private void ensureInjected() {
        // A non-null hiltContext means injection already ran, so the second onAttach overload, or
        // a repeat attach, skips both the wrapper and inject.
        if (hiltContext == null) {
            this.hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            inject();
        }
    }

    @Override
    public Context getContext() {
        // Null until the first onAttach reaches ensureInjected.
        return this.hiltContext;
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureInjected();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    @Override
    protected void inject() {
        if (!injected6) {
            // Set before the call, so an injection that throws is not retried; an instance that is
            // not an InviteFriendsFragment fails the cast with ClassCastException.
            injected6 = true;
            ((ChallengeFragmentInjector)((GeneratedComponentManagerHolder)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChallengeFragment((InviteFriendsFragment)UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContext;
        // Holds on the first attach, or when FragmentComponentManager.findActivity of the stored wrapper is this same activity;
        // otherwise Preconditions.checkState receives false.
        boolean sameActivity = contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity;
        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureInjected();
    }

}
