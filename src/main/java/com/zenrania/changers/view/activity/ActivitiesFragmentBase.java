/*
 * Adds one-time injection to a BaseChallengeFragment subclass that must be an ActivitiesFragment.
 * On first attach the host context is wrapped and inject runs. inject takes the component from
 * this object cast to GeneratedComponentManager and hands itself to ActivitiesFragmentInjector.
 */
package com.zenrania.changers.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class ActivitiesFragmentBase extends BaseChallengeFragment {
  /**
   * Null before the first attach, so getContext returns null until then. A non-null value tells
   * ensureInjected that setup is done.
   */
  private ContextWrapper contextWrapper;

  /**
   * Private here, so it guards only this class's override of inject and not any flag in the
   * superclass.
   */
  private boolean injected = false;

  private void ensureInjected() {
    if (contextWrapper == null) {
      // Uses super.getContext() because this class's getContext returns the field being set.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    return contextWrapper;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Wraps the parent inflater so views inflated by this fragment get a context tied to it.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ActivitiesFragmentInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectFragment((ActivitiesFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Rejects re-attachment to a different activity with IllegalStateException. A repeat attach to
    // the same activity leaves injection untouched.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
