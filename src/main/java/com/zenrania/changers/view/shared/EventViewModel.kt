package com.zenrania.changers.view.shared

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.ViewModel
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * A ViewModel that sends one-off events to its screen through [eventChannel]; the screen collects
 * them from [events]. Subclasses read their texts through [translation]. The data-binding classes
 * observe it as a whole (updateRegistration), so it keeps their property-change callbacks.
 */
abstract class EventViewModel<T>(protected val translation: Translator) : ViewModel(), Observable {
    private val callbacks = PropertyChangeRegistry()

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) = callbacks.add(callback)

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) = callbacks.remove(callback)

    protected val eventChannel = Channel<T>(Channel.BUFFERED)
    val events: Flow<T> = eventChannel.receiveAsFlow()
}
