package de.solvaren.tracker.connectivity

import android.net.ConnectivityManager
import android.net.NetworkRequest
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.persistence.factory.EventRepository
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers a network callback and persists connectivity events whose network type
 * differs from the last one saved in the session.
 */
@Singleton
class ConnectivityMonitor @Inject constructor(
    private val eventRepository: EventRepository,
    private val connectivityManager: ConnectivityManager,
    private val eventBus: EventBus,
    private val session: BatteryMonitor,
    contextProvider: ContextProvider
) {

	/**
	 * SupervisorJob keeps one failed save from cancelling the scope and later saves.
	 */
	private val scope = CoroutineScope(SupervisorJob().plus(contextProvider.jobContext))
	private var started = false
	private var networkCallback: ConnectivityManager.NetworkCallback? = null

	private fun isConnectivityChanged(connectivity: Connectivity): Boolean {
		// Compares against the type stored in the session, so a repeat of the last saved type is
		// dropped.
		return session.lastNetworkType() != connectivity.networkType()
	}

	private fun registerCallback() {
		val request = NetworkRequest.Builder().build()
		networkCallback = ConnectivityCallback()

		try {
			// If this throws, the callback is cleared, so unregisterCallback does not try
			// removal.
			connectivityManager.registerNetworkCallback(request, networkCallback!!)
		} catch (e: SecurityException) {
			// Registration is skipped without the network state permission
			networkCallback = null
		}
	}

	private fun unregisterCallback() {
		networkCallback?.let {
			try {
				connectivityManager.unregisterNetworkCallback(it)
			} catch (e: SecurityException) {
				// Unregistration is skipped without the network state permission
			}
			// Cleared so a repeated stop() does not unregister the same callback again.
			networkCallback = null
		}
	}

	fun isStarted(): Boolean {
		return started
	}

	fun start() {
		// Prevents a second registration with the event bus and a second network callback.
		if (isStarted()) return
		started = true
		eventBus.register(this)
		registerCallback()
	}

	fun stop() {
		started = false
		unregisterCallback()
		eventBus.unregister(this)
	}

	/**
	 * Runs on the main thread, so the check and the session update happen in delivery order. Only
	 * the repository write leaves this thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onConnectivity(connectivity: Connectivity) {
		// Dont save duplicated connectivity events
		if (!isConnectivityChanged(connectivity)) return

		// Save the current network type.
		session.saveNetworkType(connectivity.networkType())

		scope.launch {
			eventRepository.save(connectivity)
		}
	}
}
