/*
 * Binds ManualEntrySavedDialog to a Hilt fragment component when it attaches. Either onAttach
 * overload calls ensureComponentContext, which wraps the host context once and then runs
 * injectOnce through TrackingDialogInjector. getContext and the layout inflater hand out
 * component-backed contexts. The Activity overload refuses a second attach to a different
 * activity.
 */
package com.zenrania.changers.view.manualentry;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.manualtracking.dialog.ManualTrackingDialog;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base class for {@link ManualEntrySavedDialog} that injects its members when attached.
 */
public abstract class HiltManualEntryFragment extends ManualTrackingDialog {

  /**
   * Stays null before the first attach, and getContext returns this field, so callers get null
   * until then.
   */
  private ContextWrapper componentContext;
  private void ensureComponentContext() {
    if (componentContext == null) {
      // Built from the superclass context. Once set, it prevents any later attach from re-wrapping
      // or re-injecting.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectOnce();
    }
  }

  /**
   * Keeps injectOnce idempotent even if the superclass or a subclass calls it directly.
   */
  private boolean injected = false;

  @Override
  public Context getContext() {
    return componentContext;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The superclass inflater's context is wrapped on each call so inflated views resolve through
    // this fragment's component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void injectOnce() {
    if (!injected) {
      // Set before injecting, so re-entry does nothing. The cast requires the component to
      // implement TrackingDialogInjector.
      injected = true;
      ((TrackingDialogInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((ManualEntrySavedDialog) UnsafeCasts.unsafeCast(this));
    }
  }
  @MainThread
      @CallSuper
      @Override
      public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained fragment must not be re-attached to a different activity.
        ContextWrapper contextWrapper = componentContext;
        // Holds when nothing was attached yet or the same activity returns. A different activity
        // makes the check fail with the message shown.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
      }
}
