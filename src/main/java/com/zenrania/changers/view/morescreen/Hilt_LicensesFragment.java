/*
 * Adds dependency injection to a BaseChallengeFragment subclass for LicensesFragment. Either
 * onAttach overload reaches ensureInjected, which builds a context wrapper from the host context
 * and injects once through MoreScreenSettingsFragmentComponent. Repeat calls are no-ops because
 * componentContext is already set and injected is already true. Inflated views and getContext see
 * the wrapped context.
 */
package com.zenrania.changers.view.morescreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class Hilt_LicensesFragment extends BaseChallengeFragment {

  public Hilt_LicensesFragment() { super(); }

  private ContextWrapper componentContext;
  private boolean injected;

  private void ensureInjected() {
    // The wrapper is built from super.getContext(), so this only works after super.onAttach has
    // linked the host.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // Null before the first attach, since the wrapper is created only inside onAttach.
    return componentContext;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The superclass inflater is wrapped with this fragment so views inflated from it share the
    // fragment's context.
    LayoutInflater inflater = LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    return inflater;
  }

  // Injects this fragment only once, through the generated component of its host.
  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((MoreScreenSettingsFragmentComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((LicensesFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // Passes when no wrapper exists yet or when the wrapper's activity is the one being attached;
    // any other activity fails here.
    dagger.hilt.internal.Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }

}
