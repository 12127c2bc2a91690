/*
 * Wraps an activity as a no-argument function that returns that activity's default ViewModel
 * factory, read again on every call.
 */
package com.zenrania.changers.view.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ActivityFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
