/*
 * Reads and creates the database key file named by ConfigStore.
 */
package de.solvaren.tracker.injection.system

import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.storage.ConfigStore
import de.solvaren.tracker.storage.FileStore
import java.security.SecureRandom

/** The database key: kept in a no-backup file, made once (32 random bytes). */
class Tracker(
    private val session: BatteryMonitor,
    private val fileStore: FileStore,
    private val configStore: ConfigStore
) {
    /**
     * Passes on whatever FileStore returns, including null.
     */
    fun databaseKey(): ByteArray? = fileStore.read(configStore.keyFileName)

    fun createDatabaseKey() {
        // Each call draws a fresh 32-byte key from a new SecureRandom and writes it under the same
        // name that databaseKey() reads.
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
        fileStore.write(configStore.keyFileName, key)
    }
}
