/*
 * Injects PurchasedLotteryActivity's members through the component that the activity itself
 * exposes, and routes its base context through Sydalio.wrap. The constructor registers a listener
 * that calls injectMembers once a context becomes available. The injected flag makes every later
 * call return without doing anything.
 */
package com.zenrania.changers.view.marketplace.mylots;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PurchasedLotteryActivity: injects its members once, through MyLotsInjector, when the first context
 * becomes available.
 */
public abstract class PurchasedLotteryActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  PurchasedLotteryActivityBase() {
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
   * The activity must implement GeneratedComponentManagerHolder, and its component must implement
   * MyLotsInjector, or the casts below throw ClassCastException.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      // The flag is set before the inject call, so a repeated call skips injection.
      injected = true;
      ((MyLotsInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((PurchasedLotteryActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The new base context is wrapped before the superclass receives it.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
