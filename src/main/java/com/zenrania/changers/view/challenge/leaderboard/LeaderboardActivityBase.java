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
      ((LeaderboardActivityInjector) ((e.c.b.c_2) e.c.b.e_2.a(this)).w1()).inject((LeaderboardActivity) e.c.b.e_2.a(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    // The superclass stores the context returned by e_2.wrap, not the raw base.
    super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
  }
}
