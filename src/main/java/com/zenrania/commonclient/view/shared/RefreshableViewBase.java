/*
 * Injects the RefreshableView members as soon as the layout is constructed. The constructor calls
 * inject, which takes the component from a lazily created view component manager, and a flag makes
 * the injection run at most once.
 */
package com.zenrania.commonclient.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base layout of {@link RefreshableView} that injects its members on construction.
 */
public abstract class RefreshableViewBase extends FrameLayout implements GeneratedComponentManagerHolder {
  private ViewComponentManager componentManager;

  private boolean injected = false;

  RefreshableViewBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inject();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  protected ViewComponentManager createComponentManager() {
    return new ViewComponentManager(this, false);
  }

  public final ViewComponentManager componentManager() { return getComponentManager(); }

  public final ViewComponentManager getComponentManager() {
    // Creates the manager on first use without a lock, so it is built only once as long as calls
    // come from a single thread.
    if (this.componentManager == null) {
      this.componentManager = this.createComponentManager();
    }
    return this.componentManager;
  }

  protected void inject() {
    // Later calls skip injection, so the members are set only once.
    if (!this.injected) {
      this.injected = true;
      ((RefreshableViewInjector) this.generatedComponent()).inject((RefreshableView) UnsafeCasts.unsafeCast(this));
    }
  }
}
