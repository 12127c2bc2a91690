/*
 * Each onAvailable or onLost call posts a Connectivity event, stamped with EventStore's current
 * time and the session's networkType().
 */
package de.solvaren.tracker.connectivity

import android.net.ConnectivityManager
import android.net.Network
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.injection.system.ClientSession
import de.solvaren.tracker.internal.core.events.batch.Connectivity

/** Posts the network type on the bus whenever a network comes or goes (ConnectivityMonitor). */
class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
    lateinit var eventBus: EventBus
    lateinit var eventStore: EventStore
    lateinit var config: ClientSession

    init {
        // Fills the three lateinit fields. It runs in the constructor, so the fields are set
        // before any network callback can call post().
        TrackerHolder.getTracker().injectMotionSensorListener(this)
    }

    override fun onAvailable(network: Network) = post()

    override fun onLost(network: Network) = post()

    private fun post() {
        eventBus.post(Connectivity(eventStore.now(), config.networkType()))
    }
}
