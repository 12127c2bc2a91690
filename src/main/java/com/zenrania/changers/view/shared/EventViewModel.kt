package com.zenrania.changers.view.shared

import androidx.lifecycle.ViewModel
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * A ViewModel that sends one-off events to its screen through [eventChannel]; the screen collects
 * them from [events]. Subclasses read their texts through [translation].
 */
abstract class EventViewModel<T>(protected val translation: Translator) : ViewModel() {
    protected val eventChannel = Channel<T>(Channel.BUFFERED)
    val events: Flow<T> = eventChannel.receiveAsFlow()
}
