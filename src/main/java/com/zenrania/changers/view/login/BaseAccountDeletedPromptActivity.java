/*
 * Injects this activity once, as soon as its context becomes available, through a listener
 * registered in the constructor. It casts itself to a component holder and passes itself to
 * AccountDeletedPromptInjector; if the component does not implement that interface, the cast
 * throws ClassCastException. The base context is wrapped before the superclass receives it.
 */
package com.zenrania.changers.view.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseAccountDeletedPromptActivity extends TrackingBaseActivity {
  /**
   * Set before the injector runs, so any repeat call of injectMembers returns at once.
   */
  private boolean injected =  false;

  BaseAccountDeletedPromptActivity() {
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
          ((AccountDeletedPromptInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAccountDeletedPrompt((AccountDeletedPromptActivity) UnsafeCasts.unsafeCast(this));
        }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
