/*
 * Supplies a TrackerApi from NetworkModule.provideTrackerApi, given a TimeSource. get() resolves
 * the TimeSource on each call and forwards it to the static provideNetworkClient.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.injection.system.TimeSource;
import de.solvaren.tracker.internal.network.TrackerApi;

import javax.inject.Provider;

public final class NetworkClientFactory implements dagger.internal.Factory<TrackerApi> {
  private final NetworkModule module;

  /**
   * Provides the TimeSource that becomes the only argument to provideTrackerApi.
   */
  private final Provider<TimeSource> preferencesProvider;

  public NetworkClientFactory(NetworkModule module,
      Provider<TimeSource> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public TrackerApi get() {
    return provideNetworkClient(module, preferencesProvider.get());
  }

  public static NetworkClientFactory create(NetworkModule module,
      Provider<TimeSource> preferencesProvider) {
    return new NetworkClientFactory(module, preferencesProvider);
  }

  public static TrackerApi provideNetworkClient(NetworkModule instance,
      TimeSource timeSource) {
    // If the module returns a null TrackerApi, this fails with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideTrackerApi(timeSource));
  }
}
