/*
 * Injects LotteryDetailsActivity's members through the activity's own component, cast to
 * OffersInjector. The constructor adds a listener that calls injectMembers when a context becomes
 * available. The injected flag keeps this to a single run, and the base context is wrapped with
 * Sydalio.wrap.
 */
package com.zenrania.changers.view.marketplace.offers;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of LotteryDetailsActivity: injects its members once, through OffersInjector, when the first context
 * becomes available.
 */
public abstract class BaseOfferActivity extends TrackingBaseActivity {
  private boolean injected = false;

  BaseOfferActivity() {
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
   * The runtime object must be a LotteryDetailsActivity whose component implements OffersInjector,
   * or a cast throws ClassCastException.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      // The flag is flipped before injecting, so any later call skips the work.
      injected = true;
      ((OffersInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((LotteryDetailsActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The superclass receives the wrapped context, not newBase.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
