package com.zenrania.changers.view.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Base class that injects {@link MoreScreenActivity} once a context is available.
 */
public abstract class MoreScreenActivityBase extends com.zenrania.changers.view.main.TopLevelActivity {
  /**
   * Set on the first injectMembers() call and never cleared.
   */
  private boolean injected = false;

  MoreScreenActivityBase() {
    init();
  }

  private void init() {
    // The listener is registered in the constructor, before any context-available callback can
    // fire.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  protected void injectMembers() {
    // The guard makes repeated callbacks inject only once.
    if (!injected) {
      injected = true;
      ((MoreScreenActivityInjector) ((e.c.b.c_2) e.c.b.e_2.a(this)).w1()).injectMoreScreenActivity((MoreScreenActivity) e.c.b.e_2.a(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    // The superclass only ever receives the wrapped base context, never base itself.
    super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
  }
}
