/*
 * Hilt base fragment that wraps the host context on its first attach and then injects the
 * WebContentFragment subclass through FragmentInjector. Either onAttach overload calls
 * ensureInjected, and the null check on componentContext lets only the first call build the
 * wrapper and inject. getContext hands out that wrapper, so it is null before attach, and the
 * layout inflater is rebuilt over a wrapper as well.
 */
package com.zenrania.changers.view.shared;

import android.content.ContextWrapper;

/**
 * Base of {@link WebContentFragment} that wraps its context and injects its dependencies on attach.
 */
public abstract class InjectableFragment extends com.zenrania.changers.view.challenge.BaseChallengeFragment {

  /**
   * Set once on first attach, before injection, so it also marks that ensureInjected has already
   * run.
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
    // Keeps injection to a single pass; a second call with the flag set does nothing.
    if (!injected90) {
      injected90 = true;
      ((FragmentInjector)((dagger.hilt.internal.GeneratedComponentManagerHolder)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectFragment((WebContentFragment)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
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
    // Rebuilds the inflater over a component context wrapper so inflated views resolve against it
    // rather than the plain host context.
    return android.view.LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  private boolean injected90 = false;

  @androidx.annotation.CallSuper
  @androidx.annotation.MainThread
  @java.lang.Override
  public void onAttach(android.app.Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Passes on a first attach or a repeat attach to the same activity; a different activity after
    // the wrapper exists fails the check.
    dagger.hilt.internal.Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
