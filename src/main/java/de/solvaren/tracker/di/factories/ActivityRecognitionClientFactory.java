/*
 * Supplies an ActivityRecognitionClient by handing the Application from its provider to
 * ServicesModule.provideActivityRecognitionClient. get() reads the Application when it is called,
 * not when the factory is built, and delegates to the static method, which rejects a null result.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

import com.google.android.gms.location.ActivityRecognitionClient;

import javax.inject.Provider;

public final class ActivityRecognitionClientFactory implements dagger.internal.Factory<ActivityRecognitionClient> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public ActivityRecognitionClientFactory(ServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ActivityRecognitionClient get() {
    // Calls the module again on every get(). This factory keeps no client, so two calls can yield
    // two clients unless the module itself reuses one.
    return provideActivityRecognitionClient(module, applicationProvider.get());
  }

  public static ActivityRecognitionClient provideActivityRecognitionClient(
      ServicesModule instance, Application context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideActivityRecognitionClient(context));
  }

  public static ActivityRecognitionClientFactory create(ServicesModule module,
      Provider<Application> applicationProvider) {
    return new ActivityRecognitionClientFactory(module, applicationProvider);
  }
}
