/*
 * Dagger provider methods, each fetching one platform service from the Application context and
 * casting the Object that getSystemService returns to its type. None carries a scope annotation,
 * so every injection calls the method again.
 */
package de.solvaren.tracker.di.factories

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.PowerManager
import dagger.Module
import dagger.Provides
import de.solvaren.tracker.injection.system.LocationConfig

/** The platform services the tracker reads, from the Application context. */
@Module
class SystemServicesModule {

    @Provides
    fun provideConnectivityManager(context: Application): ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Provides
    fun provideLocationManager(context: Application): LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Provides
    fun provideNotificationManager(context: Application): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Read from the packageManager property instead of getSystemService.
     */
    @Provides
    fun providePackageManager(context: Application): PackageManager = context.packageManager

    @Provides
    fun providePowerManager(context: Application): PowerManager =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager

    @Provides
    fun provideSensorManager(context: Application): SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * LocationConfig is referenced as a value, so each injection gets its single shared instance.
     */
    @Provides
    fun provideLocationConfig(): LocationConfig = LocationConfig
}
