package com.zenrania.changers.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

/**
 * Base class that wraps the context and injects {@link CarpoolingFragment} once it is attached.
 */
public abstract class HiltChallengeFragmentBase extends BaseChallengeFragment {
  /** Context wrapper for the component manager. */
  private ContextWrapper componentContext;

  /** Whether the members have already been injected. */
  private boolean injected = false;

  /**
   * Creates the context wrapper and injects the members on the first attach.
   */
  private void ensureInjected() {
    // The body runs once. Later attaches see a non-null componentContext and skip both the
    // wrapping and inject().
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  /**
   * @return the wrapped component context.
   */
  @Override
  public Context getContext() {
    // This is null until the first onAttach, so a caller before attach gets null rather than the
    // superclass context.
    return componentContext;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Either attach overload may run first. Both end here, and only the first call does any work.
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The superclass inflater is never returned as is. LayoutInflater.from builds a new one from
    // the call's result.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void inject() {
    // The flag is set before the call, so a re-entrant inject() during injection does nothing.
    if (!injected) {
      injected = true;
      ((SettingsFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChallengeFragment((CarpoolingFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // This holds on the first attach, while componentContext is still null. After that it depends
    // on comparing activity with the stored wrapper.
    dagger.hilt.internal.Preconditions.checkState(wrappedActivity == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
