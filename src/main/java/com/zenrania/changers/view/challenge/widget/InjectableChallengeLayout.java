/*
 * A ConstraintLayout base that injects RankingsOverview members from inside its own constructor,
 * whichever of the two constructors runs. The view owns a lazily built ViewComponentManager and
 * generatedComponent delegates to it, so the first injection is also what creates the manager.
 * createComponent is protected and is the single place that decides how that manager is built.
 */
package com.zenrania.changers.view.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class InjectableChallengeLayout extends ConstraintLayout implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private boolean injected;
  private dagger.hilt.android.internal.managers.ViewComponentManager component;

  InjectableChallengeLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    injectIfNeeded();
  }

  @Override
  public final Object generatedComponent() {
    return getComponent().generatedComponent();
  }

  public final dagger.hilt.android.internal.managers.ViewComponentManager componentManager() { return getComponent(); }

  public final dagger.hilt.android.internal.managers.ViewComponentManager getComponent() {
    // Created on first request and reused for every later generatedComponent() call.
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
      // The flag is set before the injector call, so later or re-entrant calls skip injection.
      injected = true;
      ((RankingsOverviewInjector) generatedComponent())
          .injectRankingsOverview((RankingsOverview) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  InjectableChallengeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    injectIfNeeded();
  }
}
