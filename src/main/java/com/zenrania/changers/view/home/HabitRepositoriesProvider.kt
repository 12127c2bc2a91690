/*
 * Singleton function that, on each call, gets the habit repositories from the shared
 * RepositoryProvider instance through provideChallengeRepository.
 */
package com.zenrania.changers.view.home

import com.zenrania.changers.data.repository.habit.HabitRepositories
import com.zenrania.changers.view.shared.RepositoryProvider

internal object HabitRepositoriesProvider : () -> HabitRepositories {

    override fun invoke(): HabitRepositories {
        return RepositoryProvider.instance.provideChallengeRepository()
    }
}
