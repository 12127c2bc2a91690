package com.zenrania.changers.view.shared

import androidx.lifecycle.ViewModel
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Base of view models that send one-off events (effects) to their screen. Subclasses send on
 * eventChannel; the screen collects events. Each event is delivered once, to one collector; events
 * sent while nobody collects wait in the buffer.
 */
abstract class EventViewModel<T>(protected val translation: Translator) : ViewModel() {

    protected val eventChannel = Channel<T>(Channel.BUFFERED)

    val events: Flow<T> = eventChannel.receiveAsFlow()
}
