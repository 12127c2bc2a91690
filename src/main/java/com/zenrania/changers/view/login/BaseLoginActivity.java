package com.zenrania.changers.view.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;
import e.c.b.c_2;
import e.c.b.e_2;

public abstract class BaseLoginActivity extends TrackingBaseActivity {
  private boolean injected =  false;

  /**
   * The listener is added at construction so injection runs once a context exists.
   */
  BaseLoginActivity() {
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
    // The flag makes repeated calls to injectMembers do nothing after the first.
    if (!injected) {
          injected = true;
          ((LoginInjector) ((c_2) e_2.a(this)).w1()).injectLogin((LoginActivity) e_2.a(this));
        }
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Wrapping here affects all later resource lookups, because this runs before onCreate.
    super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
  }
}
