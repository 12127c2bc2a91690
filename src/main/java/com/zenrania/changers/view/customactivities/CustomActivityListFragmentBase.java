/*
 * Base fragment that binds its host context to a Hilt fragment context on first attach and then
 * injects its members through CustomActivityDetailInjector. Both onAttach overloads call
 * ensureInjected, and the layout inflater is rewrapped so inflated views see the same component.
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

public abstract class CustomActivityListFragmentBase extends BaseChallengeFragment {
  /**
   * Stays null until the first attach and is never reset, so it also serves as the sign that
   * injection has begun.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  // Wraps the host context once and then injects the fragment's members.
  private void ensureInjected() {
    if (this.contextWrapper == null) {
      // Assigning the wrapper before calling inject means a nested attach finds it non-null and
      // does nothing.
      this.contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // Callers get null before the first attach, since only ensureInjected fills this field.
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
    // Every inflater request gets its own wrapper, so views inflated here resolve against this
    // fragment's component.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      // Both onAttach overloads can reach this method, and the flag stops a second injection.
      injected = true;
      ((CustomActivityDetailInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectDetailFragment((CustomActivityListFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Attaching again while the wrapper points at another activity fails here with the given
    // message.
    dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
