/*
 * Dagger module supplying messaging and timing singletons: a Messenger wrapped around its own new
 * EventQueue, an EventStore, and a LocationServiceReceiver.
 */
package de.solvaren.tracker.di.factories

import dagger.Module
import dagger.Provides
import de.solvaren.tracker.Settings
import de.solvaren.tracker.core.common.receiver.EventQueue
import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.config.timer.AndroidClock
import de.solvaren.tracker.internal.receivers.LocationServiceReceiver
import javax.inject.Singleton

@Module
class LocationModule(private val settings: Settings) {

    @Singleton
    @Provides
    fun provideEventSource(): Messenger {
        return Messenger(
            EventQueue()
        )
    }

    @Singleton
    @Provides
    fun provideTimeController(): EventStore {
        return EventStore(
            clock = AndroidClock.getInstance()
        )
    }

    @Singleton
    @Provides
    fun provideLocationServiceReceiver(): LocationServiceReceiver {
        return LocationServiceReceiver()
    }
}
