/*
 * Activity base that defers member injection of the TitleAndWebActivity subclass until the
 * context-available callback fires, and passes the base context through Sydalio.wrap before the
 * superclass receives it.
 */
package com.zenrania.changers.view.shared;

import android.content.Context;

/**
 * Base of {@link TitleAndWebActivity} that injects its dependencies once a context is available.
 */
public abstract class InjectingActivity extends com.zenrania.changers.base2.TrackingBaseActivity {

  /**
   * Registering in the constructor puts the listener in place before the activity is given its
   * context.
   */
  InjectingActivity() {
    init();
  }

  private void init() {
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @java.lang.Override
      public void onContextAvailable(android.content.Context context) {
        injectMembers();
      }
    });
  }

  private boolean injected89 = false;

  @java.lang.Override
  protected void injectMembers() {
    // Guards against a second injection if the callback fires again.
    if (!injected89) {
      injected89 = true;
      ((TitleAndWebActivityInjector)((dagger.hilt.internal.GeneratedComponentManagerHolder)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectTitleAndWebActivity((TitleAndWebActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @java.lang.Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
