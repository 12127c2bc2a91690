package com.zenrania.changers.view.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;
import e.c.b.c_2;
import e.c.b.e_2;

public abstract class BaseResetPasswordActivity extends TrackingBaseActivity {
  private boolean injected =  false;

  /**
   * The constructor registers injection so it runs when a context first becomes available.
   */
  BaseResetPasswordActivity() {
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
    // The flag makes any later call to injectMembers do nothing.
    if (!injected) {
          injected = true;
          ((ResetPasswordActivityInjector) ((c_2) e_2.a(this)).w1()).injectResetPasswordActivity((ResetPasswordActivity) e_2.a(this));
        }
  }

  @Override
  protected void attachBaseContext(Context base) {
    // This runs before onCreate, so all later lookups use the wrapped context.
    super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
  }
}
