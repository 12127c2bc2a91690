/*
 * Activity base whose constructor registers a context-available listener that injects
 * PostDetailsActivity members through PostDetailsInjector. The injected flag limits that to at
 * most one run, and the base context is replaced by the wrap result.
 */
package com.zenrania.changers.view.community;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class InjectablePostDetailsActivity extends TrackingBaseActivity {
  private boolean injected = false;

  InjectablePostDetailsActivity() {
    init();
  }

  // Injects dependencies once the context becomes available.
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
    // Set before the injector call, so any later call skips injection.
    if (!injected) {
      injected = true;
      ((PostDetailsInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent())
          .injectPostDetails((PostDetailsActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
