package de.solvaren.tracker.core.bus

/** The tracker's bus: its own greenrobot EventBus (AppModule.provideEventBus), shared across the graph. */
class EventBus(private val bus: org.greenrobot.eventbus.EventBus) {
    fun post(event: Any) = bus.post(event)

    fun register(subscriber: Any) {
        if (!bus.isRegistered(subscriber)) bus.register(subscriber)
    }

    fun unregister(subscriber: Any) = bus.unregister(subscriber)
}
