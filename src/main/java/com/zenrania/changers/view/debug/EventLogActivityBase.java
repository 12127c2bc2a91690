package com.zenrania.changers.view.debug;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import e.c.b.c_2;
import e.c.b.e_2;

public abstract class EventLogActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  /**
   * The constructor is package-private, so subclasses must live in this package.
   */
  EventLogActivityBase() {
    init();
  }

  private void init() {
    // The listener is registered in the constructor, so it is in place before the context becomes
    // available and injection follows it.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  protected void injectMembers() {
    // This guard makes repeated calls to injectMembers do nothing after the first.
    if (!injected) {
      injected = true;
      ((EventLogInjector) ((c_2) e_2.a(this)).w1()).injectEventLog((EventLogActivity) e_2.a(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.e_2.wrap(newBase));
  }
}
