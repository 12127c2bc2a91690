package com.zenrania.changers.view.shared;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.manualtracking.dialog.ManualTrackingDialog;

/**
 * Base class that wraps the context and injects {@link ProgressDialogFragment} once it is attached.
 */
public abstract class ManualTrackingFragmentBase extends ManualTrackingDialog {
  /** Context wrapper for the component manager. */
  private ContextWrapper componentContext;

  /** Whether the members have already been injected. */
  private boolean injected = false;

  /**
   * Creates the context wrapper and injects the members on the first attach.
   */
  private void ensureComponentContext() {
    // The body runs once. Later attaches see a non-null componentContext and skip both wrapping
    // and injectOnce().
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectOnce();
    }
  }

  /**
   * @return the wrapped component context.
   */
  @Override
  public Context getContext() {
    // This is null until the first onAttach. It is never the superclass context.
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
    // A new inflater is built from the call's result. The superclass inflater is not returned
    // directly.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void injectOnce() {
    // The flag is set before the call, so a re-entrant injectOnce() does nothing.
    if (!injected) {
      injected = true;
      ((ValueListener) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).onValue((ProgressDialogFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // This holds on the first attach, while componentContext is null. Later attaches compare
    // activity with the stored wrapper.
    dagger.hilt.internal.Preconditions.checkState(wrappedActivity == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
  }
}
