/*
 * Injects MarketplaceActivity's members from a listener that the constructor registers, so
 * injection happens as soon as the activity has a context. The base context is replaced with the
 * one returned by Sydalio.wrap.
 */
package com.zenrania.changers.view.marketplace;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.view.main.TopLevelActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MarketplaceActivity: injects its members once, through MarketplaceActivityInjector, when the first context
 * becomes available.
 */
public abstract class MarketplaceBaseActivity extends TopLevelActivity {
  private boolean injected = false;

  MarketplaceBaseActivity() {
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
    // The flag turns any second call, whether from the listener or a direct call, into a no-op.
    if (!injected) {
      injected = true;
      ((MarketplaceActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((MarketplaceActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The activity's base is the context returned by Sydalio.wrap rather than newBase itself.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
