/*
 * Runs LoginInjector against this activity once, triggered by a context-available listener added
 * at construction, and wraps the incoming base context before passing it up.
 */
package com.zenrania.changers.view.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseLoginActivity extends TrackingBaseActivity {
  private boolean injected =  false;

  /**
   * Package-private, so only subclasses in this package can extend it; registering in the
   * constructor puts the listener in place before the context is attached.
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
    if (!injected) {
          injected = true;
          ((LoginInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectLogin((LoginActivity) UnsafeCasts.unsafeCast(this));
        }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
