/*
 * ConstraintLayout base that injects its members while it is being constructed. The constructor
 * calls injectIfNeeded, which lazily builds a ViewComponentManager and passes this view, cast to
 * ChallengeSeparatorView, to BarWidgetViewInjector exactly once.
 */
package com.zenrania.changers.view.challenge.barwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BarWidgetLayoutBase extends ConstraintLayout implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private dagger.hilt.android.internal.managers.ViewComponentManager component;
  private boolean injected;

  BarWidgetLayoutBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // This runs inside the constructor, so a subclass override of createComponent executes before
    // that subclass's own fields are initialized.
    injectIfNeeded();
  }

  public final dagger.hilt.android.internal.managers.ViewComponentManager componentManager() { return getComponent(); }

  public final dagger.hilt.android.internal.managers.ViewComponentManager getComponent() {
    // Created on first request and then reused, so componentManager and generatedComponent share
    // one manager.
    if (component == null) {
      component = createComponent();
    }
    return component;
  }

  protected dagger.hilt.android.internal.managers.ViewComponentManager createComponent() {
    return new dagger.hilt.android.internal.managers.ViewComponentManager(this, false);

  }

  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((BarWidgetViewInjector) generatedComponent()).inject((ChallengeSeparatorView) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponent().generatedComponent();
  }
}
