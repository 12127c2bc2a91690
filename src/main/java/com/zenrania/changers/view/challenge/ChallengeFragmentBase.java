/*
 * A fragment base that owns a lazily built component manager and injects itself, as a
 * BaseChallengeFragment, once on first attach. generatedComponent reads the manager's component,
 * and inject casts it to ChallengeFragmentInjector. The host context and the layout inflater are
 * both wrapped so they are tied to this fragment. The default view model factory is taken from
 * this fragment as well.
 */
package com.zenrania.changers.view.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class ChallengeFragmentBase extends Fragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * Null until the first attach, so getContext returns null before then. Once set, ensureInjected
   * skips all further setup.
   */
  private ContextWrapper contextWrapper;

  private volatile FragmentComponentManager componentManager;

  private final Object lock = new Object();

  private boolean injected = false;

  ChallengeFragmentBase() {
  }

  private void ensureInjected() {
    if (contextWrapper == null) {
      // super.getContext() is needed here, since this class's getContext would return this
      // still-null field.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        // Checked again under the lock so racing callers create one manager. The volatile field
        // lets the unlocked first read see a fully built manager.
        if(componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Called only from componentManager, while the field is still null and the lock is held.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /** The activity this fragment is attached to (null when detached). */
  public FragmentActivity getLifecycleActivity() { return getActivity(); }

  @Override
  public Context getContext() {
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Delegates to DefaultViewModelFactories with this fragment, so view models from the default
    // provider come from its factory.
    return DefaultViewModelFactories.getFragmentFactory(this);
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the call, so repeated calls do nothing. The instance must be a
      // BaseChallengeFragment and the component must implement ChallengeFragmentInjector, or a
      // cast throws ClassCastException.
      injected = true;
      ((ChallengeFragmentInjector) generatedComponent()).injectChallengeFragment((BaseChallengeFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException when re-attached to a different activity than the one in the
    // existing wrapper.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
