/*
 * Dagger factory whose get delegates to create, which asks the shared RepositoryProvider for a
 * HabitRepositories on every call, so each call yields a new instance.
 */
package com.zenrania.changers.view.shared;

import com.zenrania.changers.data.repository.habit.HabitRepositories;

/**
 * Supplies the {@link HabitRepositories} created by {@link RepositoryProvider#provideChallengeRepository()}.
 */
public final class ActivityRepositoryFactory implements dagger.internal.Factory<HabitRepositories> {
  public static HabitRepositories create() {
    // Throws if the provider method returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(RepositoryProvider.instance.provideChallengeRepository());
  }

  public HabitRepositories get() { return create(); }
}
