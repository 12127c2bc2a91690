package com.zenrania.changers.challenge.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.base.TransitionFragment;

import dagger.hilt.android.c.d.f_2;

import e.c.b.c_2;
import e.c.b.d_2;
import e.c.b.e_2;

public abstract class ChallengeFragmentBase
        extends TransitionFragment {
    private ContextWrapper hiltContext;
    private boolean injected6;

    /**
     * Only the first call wraps and injects; a non-null hiltContext marks both as done.
     */
    private void ensureInjected() {
        if (hiltContext == null) {
            this.hiltContext = f_2.b(super.getContext(), this);
            inject();
        }
    }

    /**
     * Null until the first onAttach sets hiltContext; it is not the superclass context.
     */
    @Override
    public Context getContext() {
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
        return LayoutInflater.from(f_2.c(super.onGetLayoutInflater(savedInstanceState), this));
    }

    @Override
    protected void inject() {
        if (!injected6) {
            // The flag is set before calling out, so a nested inject() returns at once instead of
            // injecting twice.
            injected6 = true;
            ((ChallengeFragmentInjector)((c_2)e_2.a(this)).w1()).injectChallengeFragment((InviteFriendsFragment)e_2.a(this));
        }
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContext;
        // Holds on the first attach, or when f_2.d of the stored wrapper is this same activity;
        // otherwise d_2.c receives false.
        boolean sameActivity = contextWrapper == null || f_2.d(contextWrapper) == activity;
        d_2.c(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureInjected();
    }

}
