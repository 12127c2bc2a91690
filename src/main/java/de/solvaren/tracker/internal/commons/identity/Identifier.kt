package de.solvaren.tracker.internal.commons.identity

import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.serialization.EventSerializer

/** The credentials of an upload: the device token given to SolvaRen.start() and the user agent. */
class Identifier(
    private val eventSerializer: EventSerializer,
    private val idProvider: IdProvider,
    private val deviceIdentity: DeviceIdentity,
    private val session: BatteryMonitor
) {
    fun token(): String = "Bearer " + session.deviceToken.orEmpty()

    fun userAgent(): String = idProvider.userAgent()
}
