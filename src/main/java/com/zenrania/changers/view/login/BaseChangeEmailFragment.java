/*
 * Injects the change-email fragment on its first attach and gives it a component-aware context.
 * The first onAttach wraps the host context into componentContext and runs inject, which reaches
 * ChangeEmailFragmentInjector through this fragment's component. getContext and the layout
 * inflater both expose that wrapper, so getContext returns null before the first attach.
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

public abstract class BaseChangeEmailFragment extends BaseChallengeFragment {
  /**
   * Null until the first attach and never cleared afterwards; this null check is what limits
   * ensureInjected to a single run.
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
    // In AndroidX, super.onAttach(context) calls onAttach(Activity) when the host is an activity,
    // so the wrapper usually already exists here and ensureInjected does nothing.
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
          ((ChangeEmailFragmentInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChangeEmailFragment((RegisterFragment) UnsafeCasts.unsafeCast(this));
        }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails if the fragment is attached again to a different activity
    ContextWrapper wrappedContext = componentContext;
    // On a later attach the stored wrapper still points at the first activity, so a different
    // activity fails here instead of keeping stale injected state.
    Preconditions.checkState(wrappedContext == null
        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureInjected();
  }
}
