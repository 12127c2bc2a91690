/*
 * Once its context is available, the reset-password activity casts itself to a component holder,
 * obtains the component and injects itself through ResetPasswordActivityInjector.
 */
package com.zenrania.changers.view.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseResetPasswordActivity extends TrackingBaseActivity {
  /**
   * Guards injection so it happens at most once per instance, even if injectMembers is called
   * again.
   */
  private boolean injected =  false;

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
    if (!injected) {
          injected = true;
          ((ResetPasswordActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectResetPasswordActivity((ResetPasswordActivity) UnsafeCasts.unsafeCast(this));
        }
  }

  /**
   * The base context is wrapped before the superclass stores it.
   */
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
