package com.zenrania.commonclient.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import dagger.hilt.android.c.d.g_2;

import e.c.b.c_2;
import e.c.b.e_2;

/**
 * Base layout of {@link RefreshableView} that injects its members on construction.
 */
public abstract class RefreshableViewBase extends FrameLayout implements c_2 {
  /**
   * Created lazily on first use, and no lock guards the creation.
   */
  private g_2 componentManager;

  private boolean injected = false;

  RefreshableViewBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Runs before subclass field initializers, so an initializer on an injected field would
    // overwrite the injected value.
    inject();
  }

  @Override
  public final Object w1() {
    return getComponentManager().w1();
  }

  protected g_2 createComponentManager() {
    return new g_2(this, false);
  }

  public final g_2 getComponentManager() {
    if (this.componentManager == null) {
      this.componentManager = this.createComponentManager();
    }
    return this.componentManager;
  }

  protected void inject() {
    if (!this.injected) {
      this.injected = true;
      ((RefreshableViewInjector) this.w1()).inject((RefreshableView) e_2.a(this));
    }
  }
}
