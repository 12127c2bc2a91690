/*
 * Base fragment that binds its host context to a Hilt fragment context on first attach and then
 * injects its members through OrganisationSetupInjector. Both onAttach overloads call
 * ensureInjected, and the layout inflater is rewrapped so inflated views share the component.
 */
package com.zenrania.changers.view.kudos;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

public abstract class OrganisationSetupFragmentBase extends BaseChallengeFragment {
  /**
   * Stays null until the first attach and is never cleared, so it also records that injection has
   * begun.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  // Wraps the host context once and then injects the fragment's members.
  private void ensureInjected() {
    if (this.contextWrapper == null) {
      // Setting the wrapper before inject lets a nested attach see it and return.
      this.contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // Null before the first attach, because ensureInjected is the only place that sets it.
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
    // Each inflater request is wrapped again, so views inflated here use this fragment's
    // component.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      // Both onAttach overloads can arrive here, and the flag keeps injection to a single run.
      injected = true;
      ((OrganisationSetupInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectTarget((OrganisationSetupFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Re-attaching while the wrapper is bound to another activity fails here with the given
    // message.
    dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
