/*
 * Gives ManualTrackingDialog a lazily created Hilt fragment component, a component-backed context
 * and Hilt's default ViewModel factory. On first attach, ensureComponentContext wraps the host
 * context and calls injectOnce, which casts the component to TrackingSubcomponentInjector.
 * generatedComponent and componentManager share one cached FragmentComponentManager. The Activity
 * onAttach overload rejects re-attachment to a different activity.
 */
package com.zenrania.changers.view.manualtracking.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base {@link DialogFragment} that injects the members of {@link ManualTrackingDialog}.
 */
public abstract class HiltDialogFragmentBase extends DialogFragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * volatile lets the unlocked read in componentManager see a manager fully published by another
   * thread under the lock.
   */
  private volatile FragmentComponentManager cachedComponentManager;
  private final Object lock = new Object();

  /**
   * Double-checked locking: the outer check avoids the lock once the manager is set, and the inner
   * check stops two racing threads from each creating one.
   */
  public final FragmentComponentManager componentManager() {
    if (cachedComponentManager == null) {
      synchronized (lock) {
          if (cachedComponentManager == null) {
            cachedComponentManager = createComponentManager();
          }
      }
    }
    return cachedComponentManager;
  }

  /**
   * Subclasses may supply another manager, and componentManager calls this at most once per
   * instance.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  private ContextWrapper componentContext;

  @Override
  public Context getContext() {
    // Null until the first attach creates the wrapper.
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // ViewModels requested without an explicit factory are created by Hilt's fragment factory.
    return DefaultViewModelFactories.getFragmentFactory(this);
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Runs only right after the wrapper is first stored, so a repeat attach does not inject
      // again.
      injectOnce();
    }
  }

  private boolean injected = false;

  /**
   * Overridable, so a subclass override replaces this body, and this flag guards only this
   * implementation.
   */
  protected void injectOnce() {
    if (!injected) {
      injected = true;
      ((TrackingSubcomponentInjector) generatedComponent()).inject((ManualTrackingDialog) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    // The component is created on first request through componentManager, not at construction.
    return componentManager().generatedComponent();
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A retained fragment must not be re-attached to a different activity.
    ContextWrapper contextWrapper = componentContext;
    // Succeeds on the first attach or when the same activity re-attaches. Otherwise it fails with
    // the message given.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
  }

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  HiltDialogFragmentBase() {
  }
}
