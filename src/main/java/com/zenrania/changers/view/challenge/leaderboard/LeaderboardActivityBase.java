package com.zenrania.changers.view.challenge.leaderboard;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class LeaderboardActivityBase extends TrackingBaseActivity {
  private boolean injected = false;

  LeaderboardActivityBase() {
    // The listener is registered in the constructor so injection runs as soon as a context is
    // available.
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
   * This is called lazily after context is added to activity.
   * This is called only once when component is created.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      injected = true;
      ((LeaderboardActivityInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((LeaderboardActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    // The superclass stores the context returned by Sydalio.wrap, not the raw base.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(base));
  }
}
