package com.zenrania.changers.view.customactivities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class CustomActivityListActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  /**
   * The constructor is package-private, so only classes in this package can extend this base.
   */
  CustomActivityListActivityBase() {
    init();
  }

  private void init() {
    // The listener is registered before any lifecycle callback, so injection runs as soon as a
    // context is available.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  protected void injectMembers() {
    // The flag stops a second injection when injectMembers is also called elsewhere.
    if (!injected) {
      injected = true;
      ((CustomActivityListInjector) ((e.c.b.c_2) e.c.b.e_2.a(this)).w1()).injectActivity((CustomActivityListActivity) e.c.b.e_2.a(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.e_2.wrap(newBase));
  }
}
