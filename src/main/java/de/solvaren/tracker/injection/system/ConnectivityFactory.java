/*
 * Wraps Android's ConnectivityManager in a new ClientSession each time get() is called;
 * newInstance lets callers that already hold a manager skip the provider.
 */
package de.solvaren.tracker.injection.system;

import android.net.ConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityFactory implements Factory<ClientSession> {
  /**
   * Supplies the ConnectivityManager, which is read once per get() call.
   */
  private final Provider<ConnectivityManager> clientSessionAccessorProvider;

  public ConnectivityFactory(
      Provider<ConnectivityManager> clientSessionAccessorProvider) {
    this.clientSessionAccessorProvider = clientSessionAccessorProvider;
  }

  public static ClientSession newInstance(ConnectivityManager manager) {
    return new ClientSession(manager);

  }

  public static ConnectivityFactory create(
      Provider<ConnectivityManager> clientSessionAccessorProvider) {
    return new ConnectivityFactory(clientSessionAccessorProvider);
  }

  @Override
  public ClientSession get() {
    return newInstance(clientSessionAccessorProvider.get());
  }
}
