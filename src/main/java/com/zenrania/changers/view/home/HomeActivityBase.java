package com.zenrania.changers.view.home;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.view.main.TopLevelActivity;

public abstract class HomeActivityBase extends TopLevelActivity {
  private boolean injected = false;

  /**
   * The constructor is package-private, so subclasses must live in this package.
   */
  HomeActivityBase() {
    init();
  }

  private void init() {
    // The listener is registered in the constructor, so it is in place before the context becomes
    // available.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  protected void injectMembers() {
    // This guard makes any call after the first do nothing.
    if (!injected) {
      injected = true;
      ((HomeInjector) ((e.c.b.c_2) e.c.b.e_2.a(this)).w1()).injectActivity((HomeActivity) e.c.b.e_2.a(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.e_2.wrap(newBase));
  }
}
