/*
 * Hilt-style injection base for a fragment: on attach it wraps the host context in a fragment
 * component context, then injects this fragment through BarWidgetInjector as a
 * CurrentChallengeFragment. Both onAttach overloads funnel into ensureInjected, so whichever runs
 * first does the work and the other does nothing. getContext and the layout inflater then expose
 * the wrapped context.
 */
package com.zenrania.changers.view.challenge.barwidget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.widget.BaseChallengeWidgetFragment;

public abstract class BarWidgetFragmentBase extends BaseChallengeWidgetFragment {
  /**
   * Null until the first onAttach, so getContext returns null before attachment; once set,
   * ensureInjected skips all further work.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  private void ensureInjected() {
    if (contextWrapper == null) {
      // Built from super.getContext(), the raw host context, because this class's own getContext
      // would still return null at this point.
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
    // A new wrapper is made on every call, so views inflated for this fragment get a context tied
    // to it rather than the bare host context.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super
        .onGetLayoutInflater(savedInstanceState), this));
  }

  /**
   * This is called lazily after context is added to fragment.
   * This is called only once when component is created.
   */
  @Override
  protected void inject() {
    // The flag is set before the component call, so a re-entrant call during injection does
    // nothing.
    if (!injected) {
      injected = true;
      ((BarWidgetInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this))
          .generatedComponent()).inject((CurrentChallengeFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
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
    // When a wrapper already exists, the activity it wraps must be this same activity; otherwise
    // checkState fails with the message below instead of reusing the old wrapper.
    dagger.hilt.internal.Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
