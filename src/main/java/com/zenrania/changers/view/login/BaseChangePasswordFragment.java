/*
 * Gives the change-password fragment a wrapped context and runs ChangePasswordFragmentInjector
 * against it once. Both onAttach overloads lead to ensureInjected, and whichever runs first
 * creates the wrapper and injects. A later attach to another activity fails the state check in
 * onAttach(Activity).
 */
package com.zenrania.changers.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseChangePasswordFragment extends BaseChallengeFragment {
  /**
   * Holds the wrapper built from the host context; it stays null, and so does getContext, until
   * the first attach.
   */
  private ContextWrapper componentContext;

  private boolean injected =  false;

  private void ensureInjected() {
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    return componentContext;
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater cloneInContext = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated for this fragment see a wrapper tied to the fragment, not the bare inflater
    // context returned by super.
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(cloneInContext, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
          injected = true;
          ((ChangePasswordFragmentInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChangePasswordFragment((LoginFragment) UnsafeCasts.unsafeCast(this));
        }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails if the fragment is attached again to a different activity
    ContextWrapper wrappedContext = componentContext;
    // Passes trivially on the first attach because the wrapper is still null, and later requires
    // the same activity as before.
    Preconditions.checkState(wrappedContext == null
        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureInjected();
  }
}
