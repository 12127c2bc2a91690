/*
 * Injects the top-level activity's dependencies through its Hilt component once a context exists,
 * and passes a wrapped base context up the chain. The constructor registers the listener, and the
 * injected flag makes any later callback or direct call a no-op.
 */
package com.zenrania.changers.view.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class for {@link TopLevelActivity} that injects its members once a context is available.
 */
public abstract class BaseMainActivity extends TrackingBaseActivity {

  BaseMainActivity() {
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

  private boolean injected = false;

  @Override
  protected void attachBaseContext(Context base) {
    // The value returned by Sydalio.wrap becomes this activity's base context, so anything
    // resolved through the base context sees that wrapper.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }

  @Override
  protected void injectMembers() {
    if (!injected) {
      // The flag is set before injecting, so any further call returns at once. The casts assume
      // the runtime object implements GeneratedComponentManager and whose component implements
      // MainActivityInjector, or a ClassCastException follows.
      injected = true;
      ((MainActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((TopLevelActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
