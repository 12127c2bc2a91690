/*
 * Builds and holds the single Room database, optionally encrypted with SQLCipher, and exposes the
 * event DAO plus clearing and vacuum maintenance. The build happens in a lazy block that resolves
 * the key first, so a missing key is created and the old file deleted before anything opens. That
 * block runs during construction because the DAO fields read the database.
 */
package de.solvaren.tracker.internal.persistence.database

import android.app.Application
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import de.solvaren.tracker.injection.system.Tracker
import de.solvaren.tracker.storage.getTrackerDatabasePath
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import net.sqlcipher.database.SupportFactory

@Singleton
class DatabaseProvider @Inject constructor(
    private val application: Application,
    private val builder: RoomDatabase.Builder<Database>,
    private val secretsManager: Tracker,
    private val encrypted: Boolean
) {

    /**
     * The SQLCipher factory is always created from the key but is only attached when encryption is
     * on; otherwise the key is null and Room keeps its default helper.
     */
    private val lazyDatabase = lazy {
        val key = resolveEncryptionKey()
        val factory = SupportFactory(key)

        val builder = this.builder.addCallback(object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                deleteDatabaseFiles()
            }
        })

        if (isEncrypted) {
            builder.openHelperFactory(factory)
        }

        // A schema version mismatch drops and recreates the tables instead of failing.
        builder
            .fallbackToDestructiveMigration()
            .build()
    }

    private fun deleteDatabaseFiles() {
        DATABASE_FILE_NAMES.forEach {
            application.deleteDatabase(it)
        }
    }

    private val database by lazyDatabase
    /**
     * This must stay declared above the DAO fields, because reading them builds the database and
     * resolveEncryptionKey uses this name.
     */
    private val databaseFileName: String = application.getTrackerDatabasePath()

    private val maintenanceDao = database.maintenanceDao()
    val eventDao = database.eventDao()

    val isEncrypted: Boolean
        get() = encrypted

    private fun isDatabaseLarge(): Boolean {
        val databaseFile: File = application.getDatabasePath(databaseFileName)
        // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes; a missing file counts as small.
        return databaseFile.exists() && databaseFile.length() >= 100 *1024* 1024
    }

    private fun resolveEncryptionKey(): ByteArray? {
        if (!isEncrypted) {
            return null
        }

        val firstTry = secretsManager.databaseKey()

        if (firstTry != null) {
            return firstTry
        }

        // No key yet: create one and drop the existing database
        secretsManager.createDatabaseKey()
        application.deleteDatabase(databaseFileName)

        return secretsManager.databaseKey()
    }

    suspend fun clearEvents() {
        database.eventDao().deleteAll()
    }

    /**
     * VACUUM rebuilds the SQLite file to reclaim free pages, so it only runs once the file is past
     * the size threshold.
     */
    suspend fun vacuumIfLarge() {
        if (!isDatabaseLarge()) {
            return
        }

        val query = SimpleSQLiteQuery("VACUUM")
        database.maintenanceDao().executeRawQuery(query)
    }

    companion object {
        private val DATABASE_FILE_NAMES = listOf(
            "solvaren_tracker.db"
        )
    }
}
