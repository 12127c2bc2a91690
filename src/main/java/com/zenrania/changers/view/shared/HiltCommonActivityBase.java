package com.zenrania.changers.view.shared;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

/**
 * Base class that wraps the context and injects {@link DurationPickerDialogFragment} once it is attached.
 */
public abstract class HiltCommonActivityBase extends com.zenrania.commonclient.base.TranslatedView {
  /** Context wrapper for the component manager. */
  private ContextWrapper componentContext;

  /** Whether the members have already been injected. */
  private boolean injected = false;

  /**
   * Creates the context wrapper and injects the members on the first attach.
   */
  private void ensureComponentContext() {
    // The body runs once. Later attaches find componentContext set and skip both wrapping and
    // injectIfNeeded().
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectIfNeeded();
    }
  }

  /**
   * @return the wrapped component context.
   */
  @Override
  public Context getContext() {
    // This is null until the first onAttach, so callers before attach get null.
    return componentContext;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Both attach overloads end here, and only the first call does any work.
    ensureComponentContext();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // A new inflater is built from the call's result instead of returning the superclass one.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void injectIfNeeded() {
    // The flag is set first, so a re-entrant injectIfNeeded() during injection does nothing.
    if (!injected) {
      injected = true;
      ((HiltFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectHiltFragment((DurationPickerDialogFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // This is true on the first attach, while componentContext is null. Later attaches compare
    // activity with the stored wrapper.
    dagger.hilt.internal.Preconditions.checkState(wrappedActivity == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
  }
}
