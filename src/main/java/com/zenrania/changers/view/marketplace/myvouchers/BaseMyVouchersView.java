/*
 * Injects MyVouchersView from inside the FrameLayout constructor, using a component reached
 * through a ViewComponentManager that is created on first use. generatedComponent and
 * componentManager expose that same component to other code. The injected flag limits inject to
 * one run.
 */
package com.zenrania.changers.view.marketplace.myvouchers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MyVouchersView: injects it once, from its constructor, through MyVouchersListInjector.
 */
public abstract class BaseMyVouchersView extends FrameLayout implements GeneratedComponentManagerHolder {
  /**
   * Created lazily by componentManager and then reused, so generatedComponent always goes through
   * the same manager.
   */
  private ViewComponentManager componentManager;

  private boolean injected = false;

  BaseMyVouchersView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // This runs inside the superclass constructor, so injection is finished before
    // MyVouchersView's own constructor code and property initialisers run.
    inject();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ViewComponentManager componentManager() {
    // The first caller creates the manager, and later callers get the stored instance.
    if (componentManager == null) {
      componentManager = new ViewComponentManager(this, false);
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the cast and inject call, so a second call does nothing.
      injected = true;
      ((MyVouchersListInjector) generatedComponent()).inject((MyVouchersView) UnsafeCasts.unsafeCast(this));
    }
  }
}
