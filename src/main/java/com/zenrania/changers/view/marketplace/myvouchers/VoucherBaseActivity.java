/*
 * Serves as the injecting base for two activities and chooses the injector by the runtime class.
 * The constructor registers a listener that calls injectMembers once a context is available.
 * injectMembers fetches the activity's component a single time. It injects through
 * MyVouchersFragmentInjector when the activity is a LotteryNotWonActivity, and through
 * MyVouchersInjector for any other subclass. The context handed to the superclass goes through
 * Sydalio.wrap.
 */
package com.zenrania.changers.view.marketplace.myvouchers;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base shared by LotteryNotWonActivity and PurchasedVoucherActivity: injects the concrete
 * screen once, through its own contract, when the first context becomes available.
 */
public abstract class VoucherBaseActivity extends TrackingBaseActivity {
  private boolean injected = false;

  VoucherBaseActivity() {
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
      // Setting the flag first keeps the branch below from running twice.
      injected = true;
      // The component is read once and then cast to whichever contract matches the concrete class.
      Object component = ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent();
      // Any subclass other than LotteryNotWonActivity goes down the PurchasedVoucherActivity path;
      // for a third kind of subclass, that cast throws ClassCastException.
      if (this instanceof LotteryNotWonActivity) {
        ((MyVouchersFragmentInjector) component).inject((LotteryNotWonActivity) UnsafeCasts.unsafeCast(this));
      } else {
        ((MyVouchersInjector) component).inject((PurchasedVoucherActivity) UnsafeCasts.unsafeCast(this));
      }
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The base context is wrapped before the superclass stores it.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
