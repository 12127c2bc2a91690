/*
 * Base activity that injects its members through EventLogInjector once its context becomes
 * available. It also replaces the framework's base context with the result of the wrap call.
 */
package com.zenrania.changers.view.debug;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class EventLogActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  EventLogActivityBase() {
    init();
  }

  private void init() {
    // Registered in the constructor so the listener exists before the context-available callback
    // fires during creation, which lets members be ready before subclass code runs.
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
      // The flag is set before injecting, so a repeated callback leaves members as they are.
      injected = true;
      ((EventLogInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectEventLog((EventLogActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
