/*
 * Injects a FuelTypeActivity at most once, driven by the context-available listener added in the
 * constructor, and hands Sydalio.wrap(base) rather than the raw base context to the superclass.
 */
package com.zenrania.changers.view.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Base class that injects {@link FuelTypeActivity} once a context is available.
 */
public abstract class FuelTypeActivityBase extends com.zenrania.changers.base2.TrackingBaseActivity {
  /**
   * Makes injectMembers() idempotent across repeated context callbacks.
   */
  private boolean injected = false;

  FuelTypeActivityBase() {
    init();
  }

  private void init() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  protected void injectMembers() {
    if (!injected) {
      // The flag flips before the component call, so re-entry finds it true and returns; the cast
      // needs this object to be a FuelTypeActivity.
      injected = true;
      ((FuelTypeActivityInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectFuelTypeActivity((FuelTypeActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
