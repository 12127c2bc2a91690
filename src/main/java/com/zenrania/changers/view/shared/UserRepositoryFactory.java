/*
 * Dagger factory that asks the shared RepositoryProvider for a ProfileRepository on every get, so
 * each call returns a new instance.
 */
package com.zenrania.changers.view.shared;

import com.zenrania.changers.data.repository.profile.ProfileRepository;

/**
 * Supplies the {@link ProfileRepository} created by {@link RepositoryProvider#provideUserRepository()}.
 */
public final class UserRepositoryFactory implements dagger.internal.Factory<ProfileRepository> {
  public static ProfileRepository create() {
    // Throws if the provider method returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(RepositoryProvider.instance.provideUserRepository());
  }

  public ProfileRepository get() { return create(); }
}
