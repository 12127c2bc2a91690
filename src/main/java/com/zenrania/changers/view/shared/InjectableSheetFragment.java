/*
 * Hilt base fragment that creates a component context wrapper the first time it is attached and
 * injects the PedometerInfoFragment subclass through PedometerInfoFragmentInjector. The two
 * onAttach overloads both route to ensureInjected, where the null check on componentContext
 * ensures only the first call wraps and injects. getContext returns the wrapper, and null before
 * any attach, while onGetLayoutInflater wraps the inflater's context too.
 */
package com.zenrania.changers.view.shared;

import android.content.ContextWrapper;

/**
 * Base of {@link PedometerInfoFragment} that wraps its context and injects its dependencies on attach.
 */
public abstract class InjectableSheetFragment extends com.zenrania.changers.view.challenge.BaseChallengeFragment {

  /**
   * Stays null until the first attach and is assigned before inject, so later attaches skip
   * straight past ensureInjected's body.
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
    // The flag guarantees the PedometerInfoFragment is injected once, however many times this is
    // called.
    if (!injected92) {
      injected92 = true;
      ((PedometerInfoFragmentInjector)((dagger.hilt.internal.GeneratedComponentManagerHolder)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectPedometerInfoFragment((PedometerInfoFragment)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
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
    // Inflater is rebuilt over a component context wrapper so views inflated here see that context
    // instead of the raw host context.
    return android.view.LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  private boolean injected92 = false;

  @androidx.annotation.CallSuper
  @androidx.annotation.MainThread
  @java.lang.Override
  public void onAttach(android.app.Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A repeat attach to the same activity passes; attaching to another activity after a wrapper
    // exists fails with the message below.
    dagger.hilt.internal.Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
