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

import e.c.b.c_2;
import e.c.b.d_2;
import e.c.b.e_2;

/**
 * This fragment keeps its own component manager, and w1() is served from it.
 */
public abstract class BaseFlowDialogFragment extends DialogFragment implements c_2 {
  /**
   * volatile is needed for the double-checked lock in componentManager(); without it another
   * thread could see a partly built manager.
   */
  private volatile dagger.hilt.android.c.d.f_2 componentManager;

  private final Object componentLock = new Object();

  private ContextWrapper componentContext;

  private boolean injected =  false;

  BaseFlowDialogFragment() {
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = dagger.hilt.android.c.d.f_2.b(super.getContext(), this);
      inject();
    }
  }

  /**
   * Created lazily and only once; the unlocked first read keeps later calls from taking the lock.
   */
  public final dagger.hilt.android.c.d.f_2 componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Called only from componentManager while the lock is held, so it runs once per instance.
   */
  protected dagger.hilt.android.c.d.f_2 createComponentManager() {
    return new dagger.hilt.android.c.d.f_2(this);
  }

  @Override
  public Context getContext() {
    // Returns null until initializeComponentContext has run on attach.
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.c.c.a_2.b(this);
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
    return LayoutInflater.from(dagger.hilt.android.c.d.f_2.c(cloneInContext, this));
  }

  protected void inject() {
    // Unlike the other base fragments, this injects through its own w1() rather than the one
    // reached through e_2.a.
    if (!injected) {
          injected = true;
          ((FlowDialogInjector) w1()).injectFlowDialog((AuthFragments) e_2.a(this));
        }
  }

  @Override
  public final Object w1() {
    return componentManager().w1();
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails if the fragment is attached again to a different activity
    ContextWrapper wrappedContext = componentContext;
    // The check runs before initializeComponentContext, so a repeat attach is compared with the
    // first context.
    d_2.c(wrappedContext == null
        || dagger.hilt.android.c.d.f_2.d(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    initializeComponentContext();
  }
}
