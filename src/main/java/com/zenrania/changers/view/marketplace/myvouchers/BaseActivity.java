/*
 * Injects LotteryWonActivity's members through the activity's own component, cast to
 * MyVouchersActivityInjector, and wraps its base context with Sydalio.wrap. A listener added in
 * the constructor triggers injectMembers when a context becomes available. The injected flag keeps
 * injection to a single run.
 */
package com.zenrania.changers.view.marketplace.myvouchers;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of LotteryWonActivity: injects its members once, through MyVouchersActivityInjector, when the first context
 * becomes available.
 */
public abstract class BaseActivity extends TrackingBaseActivity {
  private boolean injected = false;

  BaseActivity() {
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

  /**
   * Both casts depend on the runtime object: it must hold a component that implements
   * MyVouchersActivityInjector and must itself be a LotteryWonActivity.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      // Marking the flag first means any later call, from the listener or from elsewhere, returns
      // at once.
      injected = true;
      ((MyVouchersActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((LotteryWonActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Every base context handed to this activity passes through Sydalio.wrap first.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
