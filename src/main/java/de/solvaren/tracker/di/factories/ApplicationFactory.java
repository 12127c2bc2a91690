/*
 * Supplies the Application returned by AppModule.provideApplication, which takes no inputs. get()
 * and the static provideApplication follow the same path.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

public final class ApplicationFactory implements dagger.internal.Factory<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication(module);
  }

  public static Application provideApplication(AppModule instance) {
    // Throws NullPointerException if the module returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideApplication());
  }

  public static ApplicationFactory create(AppModule module) {
    return new ApplicationFactory(module);
  }
}
