/*
 * Base fragment that binds its host context to a Hilt fragment context on first attach and then
 * injects its members through CustomActivityFragmentInjector. Both onAttach overloads lead into
 * ensureInjected, and the layout inflater is rewrapped so inflated views use the same component.
 */
package com.zenrania.changers.view.customactivities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

public abstract class CustomActivityFragmentBase extends BaseChallengeFragment {
  /**
   * Null until the first attach and never cleared afterwards, so a non-null value also marks that
   * injection has already started.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  // Wraps the host context once and then injects the fragment's members.
  private void ensureInjected() {
    if (this.contextWrapper == null) {
      // The wrapper is assigned before inject runs, so a re-entrant attach sees it set and skips.
      this.contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // Returns null before the first attach, because only ensureInjected sets this field.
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
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Each inflater request is rewrapped, so views inflated for this fragment resolve against its
    // component.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      // The flag keeps injection to one run even though both onAttach overloads reach this method.
      injected = true;
      ((CustomActivityFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectFragment((CustomActivityInfoFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Re-attaching with a wrapper already bound to a different activity fails here with the given
    // message.
    dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
