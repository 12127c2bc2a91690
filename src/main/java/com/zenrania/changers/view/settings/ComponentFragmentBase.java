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
 * Base class that wraps the context and injects {@link CarSettingsFragment} once it is attached.
 */
public abstract class ComponentFragmentBase extends BaseChallengeFragment {
  /** Context wrapper for the component manager. */
  private ContextWrapper componentContext;

  /** Whether the members have already been injected. */
  private boolean injected = false;

  /**
   * Creates the context wrapper and injects the members on the first attach.
   */
  private void ensureInjected() {
    // The body runs once. A non-null componentContext makes later attaches skip wrapping and
    // inject().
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
    // This is null before the first onAttach, and is never the superclass context.
    return componentContext;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Both attach overloads end here, and only the first call does any work.
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // A new inflater is built from the call's result instead of returning the superclass one.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void inject() {
    // The flag is set first, so a re-entrant inject() does nothing.
    if (!injected) {
      injected = true;
      ((ComponentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectComponent((CarSettingsFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // This is true on the first attach, while componentContext is still null. Later attaches
    // compare activity against the stored wrapper.
    dagger.hilt.internal.Preconditions.checkState(wrappedActivity == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
