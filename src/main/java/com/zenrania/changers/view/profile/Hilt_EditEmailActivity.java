/*
 * Injects EditEmailActivity's members through the activity's own component, cast to
 * EditEmailActivityInjector. The constructor registers a listener that calls injectMembers once a
 * context is available. The injected flag allows only one injection, and the base context is
 * passed through Sydalio.wrap.
 */
package com.zenrania.changers.view.profile;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EditEmailActivity: injects its members once, through EditEmailActivityInjector, when the first context
 * becomes available.
 */
public abstract class Hilt_EditEmailActivity extends TrackingBaseActivity {
  private boolean injected = false;

  Hilt_EditEmailActivity() {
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

  /**
   * Requires the runtime object to be an EditEmailActivity that holds a component implementing
   * EditEmailActivityInjector; otherwise a cast throws ClassCastException.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      // Set before inject is called, so a repeat call returns without injecting.
      injected = true;
      ((EditEmailActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((EditEmailActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // newBase is wrapped before the superclass stores it.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
