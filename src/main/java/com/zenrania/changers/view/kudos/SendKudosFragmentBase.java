/*
 * Base fragment that binds its host context to a Hilt fragment context on first attach and then
 * injects its members through KudosWidgetInjector. Both onAttach overloads call ensureInjected.
 * The layout inflater is rewrapped so inflated views share the component, and getContext also
 * checks the host.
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

public abstract class SendKudosFragmentBase extends BaseChallengeFragment {
  /**
   * Set by the first attach and never reset, so after a detach only the host check in getContext
   * stops this stale wrapper from being returned.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  // Wraps the host context once and then injects the fragment's members.
  private void ensureInjected() {
    if (this.contextWrapper == null) {
      this.contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // The wrapper is assigned before inject, so an attach nested inside injection finds it
      // non-null and skips.
      inject();
    }
  }

  @Override
  public Context getContext() {
    // This is null while the fragment is not attached, and it holds the first wrapper otherwise.
    if (getHost() == null) {
      return null;
    }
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
    // Each inflater request is wrapped again, so views inflated here resolve against this
    // fragment's component.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      // Both onAttach overloads reach this method, and the flag keeps injection to one run.
      injected = true;
      ((KudosWidgetInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectWidget((SendKudosFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Attaching again with a wrapper already bound to a different activity fails here with the
    // given message, instead of keeping members injected for the old host.
    dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
