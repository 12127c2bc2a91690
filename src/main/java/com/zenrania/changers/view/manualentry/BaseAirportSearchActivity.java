/*
 * Injects AirportSearchActivity through its Hilt component as soon as a context is available,
 * after wrapping the base context. A listener added in the constructor calls injectMembers, and a
 * boolean flag limits injection to the first call.
 */
package com.zenrania.changers.view.manualentry;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseAirportSearchActivity extends TrackingBaseActivity {

  BaseAirportSearchActivity() {
    init();
  }

  /**
   * Registering in the constructor ensures the listener is in place before the activity receives
   * its context.
   */
  private void init() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  private boolean injected = false;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }

  @Override
  protected void injectMembers() {
    if (!injected) {
      // Marked before the injection call, so later invocations skip it. The component has to
      // implement AirportSearchInjector.
      injected = true;
      ((AirportSearchInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((AirportSearchActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
