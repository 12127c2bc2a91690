package com.zenrania.changers.view.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Base class that injects {@link FuelTypeActivity} once a context is available.
 */
public abstract class FuelTypeActivityBase extends com.zenrania.changers.base2.TrackingBaseActivity {
  /**
   * Set on the first injectMembers() call and never cleared.
   */
  private boolean injected = false;

  FuelTypeActivityBase() {
    init();
  }

  private void init() {
    // The listener is added in the constructor, so it exists before the first context-available
    // callback.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  protected void injectMembers() {
    // The guard keeps repeated callbacks to a single injection.
    if (!injected) {
      injected = true;
      ((FuelTypeActivityInjector) ((e.c.b.c_2) e.c.b.e_2.a(this)).w1()).injectFuelTypeActivity((FuelTypeActivity) e.c.b.e_2.a(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    // The superclass only ever receives the wrapped base, never the raw one.
    super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
  }
}
