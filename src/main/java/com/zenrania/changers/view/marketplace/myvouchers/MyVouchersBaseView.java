/*
 * Injects MyLotsView while the FrameLayout constructor runs, using a component reached through a
 * ViewComponentManager that is built on first use. generatedComponent and componentManager hand
 * out that same component. Because of the injected flag, inject acts only once.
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
 * Hilt base of MyLotsView: injects it once, from its constructor, through MyVouchersWidgetInjector.
 */
public abstract class MyVouchersBaseView extends FrameLayout implements GeneratedComponentManagerHolder {
  /**
   * Null until componentManager first runs, and reused after that.
   */
  private ViewComponentManager componentManager;

  private boolean injected = false;

  MyVouchersBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Injection finishes here, before MyLotsView's property initialisers and init block run,
    // because they follow the superclass constructor.
    inject();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ViewComponentManager componentManager() {
    // Lazy creation: only the first call builds the manager.
    if (componentManager == null) {
      componentManager = new ViewComponentManager(this, false);
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // The flag is flipped before the inject call, so any repeat returns at once.
      injected = true;
      ((MyVouchersWidgetInjector) generatedComponent()).inject((MyLotsView) UnsafeCasts.unsafeCast(this));
    }
  }
}
