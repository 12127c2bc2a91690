/*
 * Injects a StepsGoalFragment from its component, on top of ExpandableFragment, and makes the
 * fragment's context and inflater carry that component. The first attach wraps the host context
 * and injects. Later attaches reuse the same wrapper, and the Activity overload refuses a
 * different activity. getContext and onGetLayoutInflater then hand out wrapped contexts, so code
 * using either sees the component.
 */
package com.zenrania.changers.view.stepsgoal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.base.ExpandableFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class StepsGoalFragmentBase extends ExpandableFragment {
  /**
   * This is the wrapped host context. It is built once and never cleared here, and being non-null
   * also marks that injection has run.
   */
  private ContextWrapper componentContext;

  private boolean injected = false;

  private void ensureInjected() {
    if (componentContext == null) {
      // Wraps super.getContext(), the raw host context, because this class's own getContext would
      // return the still-null field.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      this.inject();
    }
  }

  @Override
  public Context getContext() {
    // Null while detached, and until the first onAttach sets the field.
    if (getHost() == null) {
      return null;
    }
    return componentContext;
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    // The null check in ensureInjected makes a repeat call from either onAttach overload harmless.
    this.ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    // Wrapping the inflater's context lets views inflated through it resolve the fragment's
    // component too.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(baseInflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      // The flag is set first, so a second call, or a retry after a throw, does nothing.
      injected = true;
      ((StepsGoalFragmentInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((StepsGoalFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @MainThread
  @Override
  @CallSuper
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // On the first attach to activity A the check passes because the field is null. A reattach to
    // A passes because findActivity returns A. A reattach to B throws IllegalStateException.
    Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    this.ensureInjected();
  }
}
