/*
 * Wraps an activity as a no-argument function that returns the activity's ViewModelStore each time
 * it is invoked.
 */
package com.zenrania.changers.view.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ActivityStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
