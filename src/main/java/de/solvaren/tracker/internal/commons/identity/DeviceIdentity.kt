package de.solvaren.tracker.internal.commons.identity

import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import java.util.UUID

/** The id of the next batch and when it was made; a successful upload rotates it. */
class DeviceIdentity(private val session: BatteryMonitor) {

    fun nextBatchId(): String = session.batchId ?: rotateId()

    fun createdAtMs(): Long {
        nextBatchId()
        return session.batchCreatedAtMs
    }

    fun rotateId(): String {
        val id = UUID.randomUUID().toString()
        session.batchId = id
        session.batchCreatedAtMs = System.currentTimeMillis()
        return id
    }
}
