/*
 * Adds and removes the location-provider broadcast registration for one LocationServiceReceiver,
 * with a flag so repeated calls do nothing.
 */
package de.solvaren.tracker.injection.system

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import de.solvaren.tracker.internal.receivers.LocationServiceReceiver

/** Registers LocationServiceReceiver for location on/off changes while tracking is set up. */
class LocationReceiverController(
    private val application: Application,
    private val timeSource: TimeSource,
    private val receiver: LocationServiceReceiver
) {
    /**
     * Makes register and unregister idempotent; Android's unregisterReceiver throws for a receiver
     * that is not registered.
     */
    private var registered = false

    fun register() {
        if (registered) return
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 on, so older versions take the overload
        // without flags.
        if (timeSource.sdkVersion >= 33) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            application.registerReceiver(receiver, filter)
        }
        registered = true
    }

    fun unregister() {
        if (!registered) return
        application.unregisterReceiver(receiver)
        registered = false
    }
}
