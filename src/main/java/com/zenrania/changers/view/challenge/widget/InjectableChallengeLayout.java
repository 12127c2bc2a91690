package com.zenrania.changers.view.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Subclasses must be RankingsOverview, or the cast in injectIfNeeded fails during construction.
 */
public abstract class InjectableChallengeLayout extends ConstraintLayout implements e.c.b.c_2 {
  private boolean injected;
  private dagger.hilt.android.c.d.g_2 component;

  InjectableChallengeLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Runs inside the constructor, before any subclass field initializers.
    injectIfNeeded();
  }

  @Override
  public final Object w1() {
    return getComponent().w1();
  }

  public final dagger.hilt.android.c.d.g_2 getComponent() {
    // Created on first request and reused for every later w1() call.
    if (component == null) {
      component = createComponent();
    }
    return component;
  }

  protected dagger.hilt.android.c.d.g_2 createComponent() {
    return new dagger.hilt.android.c.d.g_2(this, false);
  }

  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((RankingsOverviewInjector) w1())
          .injectRankingsOverview((RankingsOverview) e.c.b.e_2.a(this));
    }
  }

  InjectableChallengeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    injectIfNeeded();
  }
}
