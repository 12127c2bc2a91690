/*
 * Gathers the token store, the habit builder and custom activity spec repositories, and a habit
 * tracker service built from the Retrofit client. It exposes no methods, so none of these are read
 * here.
 */
package com.zenrania.changers.data.repository.habit

import com.zenrania.changers.storage.Repository
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.habittracker.HabitTrackerService
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.activity.HabitBuilder
import retrofit2.Retrofit

class HabitRepositories constructor(
    private val tokenRepository: Storage<String>,
    private val habitBuilderDatabase: Repository<HabitBuilder>,
    private val customActivitySpecDatabase: Repository<CustomActivitySpec>,
    sstClient: Retrofit
) {

    companion object {
    }

    /**
     * The service is built once per instance from the Retrofit client passed in.
     */
    private val habitApi = HabitTrackerService(sstClient)
}
