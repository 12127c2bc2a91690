/*
 * Injects this dialog fragment through FlowDialogInjector on its first attach, using a component
 * manager that the fragment owns. The manager is created lazily under a lock, generatedComponent
 * delegates to it, and Hilt's fragment factory serves as the default ViewModel factory. As in the
 * other fragment bases, the first onAttach wraps the host context, and getContext returns that
 * wrapper, or null before attach. A second attach to a different activity fails.
 */
package com.zenrania.changers.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * This fragment keeps its own component manager, and generatedComponent() is served from it.
 */
public abstract class BaseFlowDialogFragment extends DialogFragment implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so a thread that sees it non-null on the unlocked fast path also sees a fully built
   * manager.
   */
  private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private ContextWrapper componentContext;

  private boolean injected =  false;

  BaseFlowDialogFragment() {
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Rechecked under the lock so that two threads that both saw null still build only one
        // manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Subclasses may override this to supply another manager; componentManager calls it at most once
   * per instance.
   */
  protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }

  /** The activity this fragment is attached to (null when detached). */
  public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

  @Override
  public Context getContext() {
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // ViewModels created through the default factory are built by Hilt's fragment factory for this
    // fragment.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this);
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater cloneInContext = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(cloneInContext, this));
  }

  protected void inject() {
    // Unlike the other base fragments, this injects through its own generatedComponent() rather than the one
    // reached through UnsafeCasts.unsafeCast.
    if (!injected) {
          injected = true;
          ((FlowDialogInjector) generatedComponent()).injectFlowDialog((AuthFragments) UnsafeCasts.unsafeCast(this));
        }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails if the fragment is attached again to a different activity
    ContextWrapper wrappedContext = componentContext;
    // The first attach passes because the wrapper is null; later attaches must resolve to the same
    // activity.
    Preconditions.checkState(wrappedContext == null
        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    initializeComponentContext();
  }
}
