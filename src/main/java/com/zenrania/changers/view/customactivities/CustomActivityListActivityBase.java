/*
 * Base activity that injects its members through CustomActivityListInjector as soon as its context
 * becomes available. It also replaces the framework's base context with the result of the wrap
 * call in attachBaseContext.
 */
package com.zenrania.changers.view.customactivities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class CustomActivityListActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  CustomActivityListActivityBase() {
    init();
  }

  private void init() {
    // Registering the listener in the constructor puts it in place before the context-available
    // callback fires during creation, so members are set before subclass code uses them.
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
      // Setting the flag first keeps a repeated callback from injecting a second time.
      injected = true;
      ((CustomActivityListInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectActivity((CustomActivityListActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
