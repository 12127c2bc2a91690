/*
 * Top-level activity base that injects its members through HomeInjector when its context becomes
 * available. It also replaces the framework's base context with the result of the wrap call.
 */
package com.zenrania.changers.view.home;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.view.main.TopLevelActivity;

public abstract class HomeActivityBase extends TopLevelActivity {
  private boolean injected = false;

  HomeActivityBase() {
    init();
  }

  private void init() {
    // Adding the listener in the constructor makes sure it is present before the context-available
    // callback runs during creation.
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
      // Marking the flag first means later callbacks skip injection.
      injected = true;
      ((HomeInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectActivity((HomeActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
