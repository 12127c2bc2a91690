/*
 * Base fragment that binds its host context to a Hilt fragment context on first attach and then
 * injects its members through KudosListInjector. Both onAttach overloads use ensureInjected, and
 * the layout inflater is rewrapped so inflated views share the component.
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

public abstract class EditEmailFragmentBase extends BaseChallengeFragment {
  /**
   * Null until the first attach and never reset, so it also records that injection has started.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  // Wraps the host context once and then injects the fragment's members.
  private void ensureInjected() {
    if (this.contextWrapper == null) {
      // Setting the wrapper before inject makes a nested attach see it and skip.
      this.contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // Null before the first attach, since only ensureInjected assigns the field.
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
      // Either onAttach overload may arrive here, and the flag keeps injection to one run.
      injected = true;
      ((KudosListInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectListItem((EditEmailFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Attaching again with a wrapper bound to a different activity fails here with the given
    // message.
    dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
