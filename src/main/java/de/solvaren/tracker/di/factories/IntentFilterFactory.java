/*
 * Supplies an IntentFilter from PendingIntentModule.provideBatteryChangeFilter, which takes no
 * inputs. get() forwards to the static provideIntentFilter.
 */
package de.solvaren.tracker.di.factories;

import android.content.IntentFilter;

public final class IntentFilterFactory implements dagger.internal.Factory<IntentFilter> {
  private final PendingIntentModule module;

  public IntentFilterFactory(PendingIntentModule module) {
    this.module = module;
  }

  @Override
  public IntentFilter get() {
    return provideIntentFilter(module);
  }

  public static IntentFilter provideIntentFilter(PendingIntentModule instance) {
    // Each call reaches the module again, and a null filter fails with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideBatteryChangeFilter());
  }

  public static IntentFilterFactory create(PendingIntentModule module) {
    return new IntentFilterFactory(module);
  }
}
