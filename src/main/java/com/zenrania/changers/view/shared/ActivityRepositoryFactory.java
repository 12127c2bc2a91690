package com.zenrania.changers.view.shared;

import com.zenrania.changers.data.repository.habit.HabitRepositories;

/**
 * Supplies the {@link HabitRepositories} created by {@link RepositoryProvider#provideChallengeRepository()}.
 */
public final class ActivityRepositoryFactory implements e.d.c_2<HabitRepositories> {
  /**
   * Calls provideChallengeRepository on every invocation, and that method builds a new
   * HabitRepositories each time.
   */
  public static HabitRepositories create() {
    return e.d.f_2.d(RepositoryProvider.instance.provideChallengeRepository());
  }
}
