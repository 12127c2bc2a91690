/*
 * Base activity that, once its context becomes available, injects its members by passing itself,
 * cast to OrganisationDetailsActivity, to OrganisationDetailsInjector. It also replaces the
 * framework's base context with the result of the wrap call.
 */
package com.zenrania.changers.view.kudos;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class KudosActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  KudosActivityBase() {
    init();
  }

  private void init() {
    // Because the listener is registered in the constructor, it exists before the
    // context-available callback fires during creation.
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
      // The flag is set before injecting, so a repeated callback does nothing.
      injected = true;
      ((OrganisationDetailsInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectActivity((OrganisationDetailsActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
