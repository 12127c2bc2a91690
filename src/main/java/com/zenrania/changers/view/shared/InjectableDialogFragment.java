/*
 * Hilt base fragment that, on first attach, builds a component context wrapper around the host
 * context and injects the AutoRefreshFragment subclass through GlobalFragmentInjector. Both
 * onAttach overloads funnel into ensureInjected, whose null check on componentContext makes
 * whichever runs first do the work. getContext then returns the wrapped context, the layout
 * inflater is wrapped the same way, and getContext returns null until an attach has run.
 */
package com.zenrania.changers.view.shared;

import android.content.ContextWrapper;

/**
 * Base of {@link AutoRefreshFragment} that wraps its context and injects its dependencies on attach.
 */
public abstract class InjectableDialogFragment extends com.zenrania.changers.view.challenge.BaseChallengeFragment {

  /**
   * Null until the first attach; it is set before inject runs, so a later attach skips both steps.
   */
  private ContextWrapper componentContext;

  private void ensureInjected() {
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @java.lang.Override
  protected void inject() {
    // The flag limits injection to one pass even if inject is reached again after the wrapper
    // exists.
    if (!injected35) {
      injected35 = true;
      ((GlobalFragmentInjector)((dagger.hilt.internal.GeneratedComponentManagerHolder)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectGlobalFragment((AutoRefreshFragment)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @java.lang.Override
  public android.content.Context getContext() {
    return componentContext;
  }

  @androidx.annotation.CallSuper
  @java.lang.Override
  public void onAttach(android.content.Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @java.lang.Override
  public android.view.LayoutInflater onGetLayoutInflater(android.os.Bundle savedInstanceState) {
    // Wraps the inflater's context so views inflated by this fragment see the component context,
    // not the bare host context.
    return android.view.LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  private boolean injected35 = false;

  @androidx.annotation.CallSuper
  @androidx.annotation.MainThread
  @java.lang.Override
  public void onAttach(android.app.Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Re-attaching to the same activity passes; attaching to a different activity once a wrapper
    // exists fails this check with the given message.
    dagger.hilt.internal.Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
