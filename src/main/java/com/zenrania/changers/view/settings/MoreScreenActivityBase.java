/*
 * Injects a MoreScreenActivity at most once over a TopLevelActivity, using the context-available
 * listener added in the constructor, and attaches Sydalio.wrap(base) in place of the raw base
 * context.
 */
package com.zenrania.changers.view.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Base class that injects {@link MoreScreenActivity} once a context is available.
 */
public abstract class MoreScreenActivityBase extends com.zenrania.changers.view.main.TopLevelActivity {
  /**
   * Keeps injectMembers() from injecting twice when the listener fires again.
   */
  private boolean injected = false;

  MoreScreenActivityBase() {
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
      // Set first, so a nested call returns without injecting; the object must be a
      // MoreScreenActivity or the cast fails.
      injected = true;
      ((MoreScreenActivityInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMoreScreenActivity((MoreScreenActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
