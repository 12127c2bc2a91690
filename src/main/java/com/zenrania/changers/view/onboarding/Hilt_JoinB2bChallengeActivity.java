/*
 * Adds dependency injection to a TrackingBaseActivity subclass for JoinB2bChallengeActivity. The
 * constructor registers a context-available listener whose callback runs injectMembers, and the
 * injected flag makes injection through JoinB2bChallengeActivityComponent happen only once even on
 * repeated calls.
 */
package com.zenrania.changers.view.onboarding;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class Hilt_JoinB2bChallengeActivity extends TrackingBaseActivity {
  private boolean injected;

  Hilt_JoinB2bChallengeActivity() {
    super();
    init();
  }

  // Injects as soon as a context is available for this activity.
  private void init() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        // Waits for this callback because no base context exists while the constructor runs.
        injectMembers();
      }
    });
  }

  // Injects this activity only once, through its generated component.
  @Override
  protected void injectMembers() {
    if (!injected) {
      injected = true;
      ((JoinB2bChallengeActivityComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((JoinB2bChallengeActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // newBase is wrapped by the imported wrap helper before being handed to the superclass.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(newBase));
  }
}
