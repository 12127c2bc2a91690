package com.zenrania.changers.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.shared.AutoRefreshFragment;

/**
 * Base class that wraps the context and injects {@link MoreScreenFragment} once it is attached.
 */
public abstract class SharedFragmentBase extends AutoRefreshFragment {
  /** Context wrapper for the component manager. */
  private ContextWrapper componentContext;

  /** Whether the members have already been injected. */
  private boolean injected = false;

  /**
   * Creates the context wrapper and injects the members on the first attach.
   */
  private void ensureInjected() {
    // The body runs once. Later attaches find componentContext set and skip wrapping and inject().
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
    // This returns null until the first onAttach, never the superclass context.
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
    // The result is a fresh inflater built from the call's result, not the superclass inflater.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void inject() {
    // The flag is set before injecting, so a re-entrant call is a no-op.
    if (!injected) {
      injected = true;
      ((SharedFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSharedFragment((MoreScreenFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // This passes on the first attach, while componentContext is null. Later attaches compare
    // activity with the stored wrapper.
    dagger.hilt.internal.Preconditions.checkState(wrappedActivity == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
