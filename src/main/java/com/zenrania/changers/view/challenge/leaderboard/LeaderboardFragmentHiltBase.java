package com.zenrania.changers.view.challenge.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

public abstract class LeaderboardFragmentHiltBase extends LeaderboardFragment {
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  private void ensureInjected() {
    // The null check on contextWrapper marks first attach, so injection runs only once across both
    // onAttach overloads.
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // Null until the first onAttach has stored a wrapper.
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
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super
        .onGetLayoutInflater(savedInstanceState), this));
  }

  /**
   * This is called lazily after context is added to fragment.
   * This is called only once when component is created.
   */
  @Override
  protected void inject() {
    // The flag stops a second injection if inject() is called again directly.
    if (!injected) {
      injected = true;
      ((ParticipantFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this))
          .generatedComponent()).inject((OrganisationLeaderboardFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // In case "onAttach(Context)" was not called, ensure that contextWrapper is... wrapped.
    // This won't be overridden if a contextWrapper has already been provided.
    ContextWrapper wrapper = contextWrapper;
    // Passes on first attach, or when the stored wrapper resolves to this same activity; a
    // retained fragment moved to another activity fails it.
    dagger.hilt.internal.Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
