package com.zenrania.changers.view.challenge.barwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BarWidgetLayoutBase extends ConstraintLayout implements e.c.b.c_2 {
  private dagger.hilt.android.c.d.g_2 component;
  private boolean injected;

  BarWidgetLayoutBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Injection runs from the constructor, so injected fields are set before any later callback of
    // this view can read them.
    injectIfNeeded();
  }

  public final dagger.hilt.android.c.d.g_2 getComponent() {
    // Built on first request and then reused for the rest of the view's life.
    if (component == null) {
      component = createComponent();
    }
    return component;
  }

  protected dagger.hilt.android.c.d.g_2 createComponent() {
    return new dagger.hilt.android.c.d.g_2(this, false);

  }

  protected void injectIfNeeded() {
    // The flag stops the constructor call and any later call from injecting twice.
    if (!injected) {
      injected = true;
      ((BarWidgetViewInjector) w1()).inject((ChallengeSeparatorView) e.c.b.e_2.a(this));
    }
  }

  @Override
  public final Object w1() {
    return getComponent().w1();
  }
}
