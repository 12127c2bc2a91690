/*
 * Wraps the host context for this fragment on its first attach and then injects it through
 * ResetPasswordFragmentInjector, reached by casting this fragment to a component holder. The
 * onAttach(Context) and onAttach(Activity) overloads share ensureInjected, so only the first one
 * to run does the work. The wrapper then backs both getContext and the layout inflater.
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

public abstract class BaseResetPasswordFragment extends BaseChallengeFragment {
  /**
   * Null until the first attach and then fixed; getContext returns null while it is unset.
   */
  private ContextWrapper componentContext;

  private boolean injected =  false;

  private void ensureInjected() {
    if (componentContext == null) {
      // The wrapper is built from the superclass context, which is the host context just attached.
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
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(cloneInContext, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
          injected = true;
          ((ResetPasswordFragmentInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectResetPasswordFragment((BaseLoginFragment) UnsafeCasts.unsafeCast(this));
        }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails if the fragment is attached again to a different activity
    ContextWrapper wrappedContext = componentContext;
    // Throws with this message when an already-wrapped fragment is attached to an activity other
    // than the one it was first wrapped for.
    Preconditions.checkState(wrappedContext == null
        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureInjected();
  }
}
