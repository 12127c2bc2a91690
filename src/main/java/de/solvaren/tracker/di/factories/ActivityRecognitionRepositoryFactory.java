/*
 * Supplies a BatteryMonitor by calling AppModule.provideSession, which takes no inputs. get()
 * delegates to the static provideRepository, which can also be called directly with a module.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;

public final class ActivityRecognitionRepositoryFactory implements dagger.internal.Factory<BatteryMonitor> {
  private final AppModule module;

  public ActivityRecognitionRepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BatteryMonitor get() {
    return provideRepository(module);
  }

  public static ActivityRecognitionRepositoryFactory create(AppModule module) {
    return new ActivityRecognitionRepositoryFactory(module);
  }

  public static BatteryMonitor provideRepository(AppModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSession());
  }
}
