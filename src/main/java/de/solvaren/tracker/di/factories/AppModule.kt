/*
 * Dagger module that binds the app-wide objects of the tracker graph, each marked @Singleton so
 * the component hands out one instance per binding. The Application given to the constructor is
 * exposed by provideApplication, and the other providers receive it as a parameter, except
 * provideSession, which reads the field directly. The Room builder created here is passed on to
 * provideDatabaseManager together with the Tracker binding.
 */
package de.solvaren.tracker.di.factories

import android.app.Application
import android.content.pm.PackageManager
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides
import de.solvaren.tracker.serialization.EventSerializer
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.core.persistence.session.BatteryMonitorImpl
import de.solvaren.tracker.injection.system.Tracker
import de.solvaren.tracker.storage.getTrackerDatabasePath
import de.solvaren.tracker.storage.ConfigStore
import de.solvaren.tracker.storage.DefaultStorageMode
import de.solvaren.tracker.storage.FileStore
import de.solvaren.tracker.internal.commons.identity.DefaultIdProvider
import de.solvaren.tracker.internal.commons.identity.DeviceIdentity
import de.solvaren.tracker.internal.commons.identity.IdProvider
import de.solvaren.tracker.internal.persistence.database.Database
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus

@Module
class AppModule(private val application: Application) {

    @Singleton
    @Provides
    fun provideApplication(): Application = application

    /**
     * Returns only the builder, not a built database; the file path comes from
     * getTrackerDatabasePath, which puts it under noBackupFilesDir, a directory Android leaves out
     * of automatic backups.
     */
    @Singleton
    @Provides
    fun provideRoomDatabaseBuilder(
        application: Application,
    ): RoomDatabase.Builder<Database> = Room.databaseBuilder(
        application,
        Database::class.java,
        application.getTrackerDatabasePath()
    )

    /**
     * Hands the shared builder and the Tracker instance to DatabaseProvider with encrypted fixed
     * to true; Dagger resolves all three parameters from the component's bindings.
     */
    @Singleton
    @Provides
    fun provideDatabaseManager(
        application: Application,
        builder: RoomDatabase.Builder<Database>,
        secretsManager: Tracker
    ): DatabaseProvider = DatabaseProvider(
        application,
        builder,
        secretsManager,
        encrypted = true
    )

    @Singleton
    @Provides
    fun provideDeviceIdentity(
        application: Application,
        packageManager: PackageManager,
        session: BatteryMonitor,
        idGenerator: DeviceIdentity
    ): IdProvider = DefaultIdProvider(
        application,
        packageManager,
        session,
        idGenerator
    )

    @Singleton
    @Provides
    fun provideConfigStore(): ConfigStore {
        return ConfigStore(mode = DefaultStorageMode)
    }

    @Singleton
    @Provides
    fun provideFileStore(application: Application): FileStore {
        return FileStore(context = application)
    }

    @Singleton
    @Provides
    fun provideWorkManager(application: Application): WorkManager {
        return WorkManager.getInstance(application)
    }

    /**
     * Builds its own bus instead of using EventBus.getDefault(); with both flags off, posting an
     * event that has no subscriber neither posts a NoSubscriberEvent nor writes a log line.
     */
    @Singleton
    @Provides
    fun provideEventBus(): EventBus {
        return EventBus
            .builder()
            .sendNoSubscriberEvent(false)
            .logNoSubscriberMessages(false)
            .build()
    }

    @Singleton
    @Provides
    fun provideJsonSerializer(): EventSerializer {
        return EventSerializer()
    }

    @Singleton
    @Provides
    fun provideSession(): BatteryMonitor {
        return BatteryMonitorImpl(application)
    }
}
