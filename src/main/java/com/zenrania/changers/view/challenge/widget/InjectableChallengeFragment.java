/*
 * Gives BaseChallengeFragment its Hilt members the first time it attaches, and routes its context
 * and layout inflater through a Hilt context wrapper. Both onAttach overloads call ensureInjected,
 * which builds the wrapper and injects only while no wrapper exists. getContext returns that
 * stored wrapper, so it is null before the first attach.
 */
package com.zenrania.changers.view.challenge.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.base.ExpandableFragment;

/**
 * Injects members into BaseChallengeFragment once, on the first onAttach call.
 */
public abstract class InjectableChallengeFragment extends ExpandableFragment {
  /**
   * Non-null after the first attach, and this value, not the injected flag, is what makes
   * ensureInjected a no-op later.
   */
  private ContextWrapper contextWrapper;
  private boolean injected = false;

  private void ensureInjected() {
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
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
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ChallengeFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent())
          .inject((BaseChallengeFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // On a repeat attach the stored wrapper must lead back to the same activity; a different
    // activity throws rather than keep the wrapper built on the earlier one.
    dagger.hilt.internal.Preconditions.checkState(
        wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureInjected();
  }
}
