/*
 * Defers member injection of the force-upgrade screen until the activity has a context. The
 * constructor registers a context-available listener that calls injectMembers. A flag lets that
 * injection run at most once, and the base context is wrapped before it is attached.
 */
package com.zenrania.changers.view.versionfiveupgrade;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zenrania.changers.base2.TrackingBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Base class for {@link ForceUpgradeActivity} that injects its members once a context is available. */
public abstract class BaseActivity extends TrackingBaseActivity {

  private boolean injected = false;

  BaseActivity() {
    init();
  }

  private void init() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            injectMembers();
          }
        });
  }

  @Override
  protected void injectMembers() {
    // Any repeat call returns here, so the component injects this activity at most once.
    if (injected) {
      return;
    }
    injected = true;
    ((ForceUpgradeActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent())
        .injectActivity((ForceUpgradeActivity) UnsafeCasts.unsafeCast(this));
  }

  @Override
  protected void attachBaseContext(Context baseContext) {
    // The base context passes through a wrapping helper before the superclass stores it.
    super.attachBaseContext(com.sydalio.android.Sydalio.wrap(baseContext));
  }
}
