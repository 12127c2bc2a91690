/*
 * Injects an UndefinedJourneyDetailsActivity from its own component, on top of
 * TrackingBaseActivity. The constructor adds a context-available listener, and that listener is
 * the path into injectMembers. injectMembers casts the activity to its component holder and casts
 * the component to UndefinedJourneyDetailsActivityInjector, so a wrong runtime type throws
 * ClassCastException. attachBaseContext supplies Sydalio.wrap's context to the superclass.
 */
package com.zenrania.changers.view.undefinedjourneys;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class UndefinedJourneyDetailsActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  UndefinedJourneyDetailsActivityBase() {
    this.init();
  }

  private void init() {
    // Members are injected as soon as a context is available.
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  protected void injectMembers() {
    // The flag is set before injecting, so the first call alone injects and a failure is not
    // retried.
    if (!injected) {
      injected = true;
      ((UndefinedJourneyDetailsActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((UndefinedJourneyDetailsActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
