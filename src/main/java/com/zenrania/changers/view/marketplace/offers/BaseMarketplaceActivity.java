/*
 * Injects VoucherDetailsActivity's members through the activity's own component, cast to
 * OffersFragmentInjector. A listener registered in the constructor runs injectMembers once a
 * context exists. The injected flag stops a second run, and attachBaseContext routes the incoming
 * context through Sydalio.wrap.
 */
package com.zenrania.changers.view.marketplace.offers;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of VoucherDetailsActivity: injects its members once, through OffersFragmentInjector, when the first context
 * becomes available.
 */
public abstract class BaseMarketplaceActivity extends TrackingBaseActivity {
  private boolean injected = false;

  BaseMarketplaceActivity() {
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
   * This works only when the runtime object is a VoucherDetailsActivity and holds a component that
   * implements OffersFragmentInjector; otherwise a cast throws ClassCastException.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      // Because the flag is set first, injection cannot run twice.
      injected = true;
      ((OffersFragmentInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((VoucherDetailsActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The base context passes through Sydalio.wrap before the superclass gets it.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
