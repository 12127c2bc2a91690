/*
 * Dagger module building the broadcast PendingIntents and the IntentFilter that route platform
 * callbacks to the tracker's receivers, told apart by their @Named qualifiers. Both PendingIntents
 * use request code 0, so they stay distinct only through their different receiver class and
 * action.
 */
package de.solvaren.tracker.di.factories

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import dagger.Module
import dagger.Provides
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver
import javax.inject.Named
import javax.inject.Singleton

@Module
class PendingIntentModule {

    /**
     * Unscoped, so each injection calls getBroadcast again; because matching is by action and
     * component, repeated calls yield the same system token and FLAG_UPDATE_CURRENT updates its
     * extras.
     */
    @Provides
    @Named("AddGeoFence")
    fun provideGeofenceIntent(application: Application): PendingIntent {
        val geofenceIntent = Intent(application, GeofenceScannerReceiver::class.java).apply {
            action = "de.solvaren.tracker.action.GEOFENCE_TRIGGERED"
        }
        return PendingIntent.getBroadcast(
            application,
            0,
            geofenceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    @Singleton
    @Provides
    @Named("BatteryChange")
    fun provideBatteryChangeFilter(): IntentFilter {
        return IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    }

    @Singleton
    @Provides
    @Named("ActivityTransition")
    fun provideActivityTransitionIntent(application: Application): PendingIntent {
        val intent = Intent(application, ActivityTransitionReceiver::class.java).apply {
            action = "de.solvaren.tracker.action.ACTIVITY_TRANSITION"
        }
        return PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
