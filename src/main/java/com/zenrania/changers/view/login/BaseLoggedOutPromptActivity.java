/*
 * Injects the logged-out prompt activity once, from a listener that fires when the context becomes
 * available. The injector is reached by casting this instance to a component holder whose
 * component must implement LoggedOutPromptInjector; otherwise the cast throws ClassCastException.
 */
package com.zenrania.changers.view.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseLoggedOutPromptActivity extends TrackingBaseActivity {
  /**
   * Flipped before injecting, so later injectMembers calls do nothing.
   */
  private boolean injected =  false;

  BaseLoggedOutPromptActivity() {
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
          injected = true;
          ((LoggedOutPromptInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectLoggedOutPrompt((LoggedOutPromptActivity) UnsafeCasts.unsafeCast(this));
        }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
