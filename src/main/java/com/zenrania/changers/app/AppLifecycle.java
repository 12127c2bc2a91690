package com.zenrania.changers.app;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zenrania.commonclient.analytics.BaseAnalytics;

/**
 * Observer of the whole app's lifecycle: TrackingBaseActivity adds the injected instance to
 * ProcessLifecycleOwner, and it reports to analytics when the app comes to the foreground and when
 * it goes to the background.
 */
public class AppLifecycle implements LifecycleEventObserver {
  private final BaseAnalytics analytics;

  public AppLifecycle(BaseAnalytics analytics) {
    this.analytics = analytics;
  }

  @Override
  public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
    if (event == Lifecycle.Event.ON_START) {
      analytics.sendEvent("app", "app.foreground");
    } else if (event == Lifecycle.Event.ON_STOP) {
      analytics.sendEvent("app", "app.background");
    }
  }
}
