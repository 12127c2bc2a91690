/*
 * Injects a CarpoolingActivity at most once, triggered by the context-available callback the
 * constructor registers, and passes the base context through Sydalio.wrap before the superclass
 * attaches it.
 */
package com.zenrania.changers.view.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Base class that injects {@link CarpoolingActivity} once a context is available.
 */
public abstract class CarpoolingActivityBase extends com.zenrania.changers.base2.TrackingBaseActivity {
  /**
   * Guards injectMembers() so repeated callbacks do nothing.
   */
  private boolean injected = false;

  CarpoolingActivityBase() {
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
      // The flag is set before the component call, so a re-entrant call skips injection; this
      // object must be a CarpoolingActivity for the cast to hold.
      injected = true;
      ((CarpoolingActivityInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectCarpoolingActivity((CarpoolingActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
