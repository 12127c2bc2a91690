/*
 * Declares a view model injected with the habit repositories and the custom activity spec store,
 * holding a private error LiveData that starts as null.
 */
package com.zenrania.changers.data.viewmodel.habittracker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore
import com.zenrania.changers.data.repository.habit.HabitRepositories
import javax.inject.Inject

class HabitsViewModel @Inject constructor(
    private val repository: HabitRepositories,
    private val customActivitySpecDatabase: CustomActivitySpecStore
) : ViewModel() {

    private val error = MutableLiveData<Throwable?>(null)
}
