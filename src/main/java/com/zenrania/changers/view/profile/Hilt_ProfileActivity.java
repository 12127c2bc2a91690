/*
 * Injects ProfileActivity's members through the activity's own component, cast to
 * ProfileActivityInjector. A listener added in the constructor calls injectMembers when a context
 * becomes available. The injected flag limits this to one run, and the incoming base context goes
 * through Sydalio.wrap.
 */
package com.zenrania.changers.view.profile;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of ProfileActivity: injects its members once, through ProfileActivityInjector, when the first context
 * becomes available.
 */
public abstract class Hilt_ProfileActivity extends TrackingBaseActivity {
  private boolean injected = false;

  Hilt_ProfileActivity() {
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
   * The runtime object must be a ProfileActivity whose component implements
   * ProfileActivityInjector, or a cast throws ClassCastException.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      // Flipping the flag first means only the first call injects.
      injected = true;
      ((ProfileActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((ProfileActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The activity keeps the wrapped context as its base context.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
