package com.zenrania.changers.view.community;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class InjectableEditPostActivity extends TrackingBaseActivity {
  private boolean injected = false;

  /**
   * The listener is registered in the constructor so it exists before the context-available
   * callback fires.
   */
  InjectableEditPostActivity() {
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
    // Keeps injection to a single run even if the callback fires again.
    if (!injected) {
      injected = true;
      ((EditPostInjector) ((e.c.b.c_2) e.c.b.e_2.a(this)).w1())
          .injectEditPost((EditPostActivity) e.c.b.e_2.a(this));
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(com.sydalio.android.e_2.wrap(base));
  }
}
