package com.zenrania.changers.view.shared;

import com.zenrania.changers.data.repository.profile.ProfileRepository;

/**
 * Supplies the {@link ProfileRepository} created by {@link RepositoryProvider#provideUserRepository()}.
 */
public final class UserRepositoryFactory implements e.d.c_2<ProfileRepository> {
  /**
   * Calls provideUserRepository on every invocation, and that method builds a new
   * ProfileRepository each time.
   */
  public static ProfileRepository create() {
    return e.d.f_2.d(RepositoryProvider.instance.provideUserRepository());
  }
}
