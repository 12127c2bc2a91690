/*
 * Dagger module wiring Google Play services clients and the tracker's sampling components, all as
 * singletons. The three Play services clients are created from the Application, and the Settings
 * given to the constructor are exposed as a binding so other classes can inject them.
 * SensorConfig, SessionProvider and LocationSource all receive the same EventStore, and their
 * limits are read from LocationConfig, so changing a sampling limit means editing LocationConfig
 * rather than this module.
 */
package de.solvaren.tracker.di.factories

import android.app.Application
import android.hardware.SensorManager
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import dagger.Module
import dagger.Provides
import de.solvaren.tracker.Settings
import de.solvaren.tracker.config.SessionStore
import de.solvaren.tracker.core.common.downsampling.EventDownsampling
import de.solvaren.tracker.core.data.sensors.SensorConfig
import de.solvaren.tracker.core.data.session.SessionProvider
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.injection.system.LocationConfig
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.persistence.factory.EventRepository
import de.solvaren.tracker.sensor.injection.LocationSource
import javax.inject.Singleton

@Module
class ServicesModule(private val settings: Settings) {

    @Singleton
    @Provides
    fun provideGeofencingClient(application: Application): GeofencingClient {
        return LocationServices.getGeofencingClient(application)
    }

    @Singleton
    @Provides
    fun provideActivityRecognitionClient(application: Application): ActivityRecognitionClient {
        return ActivityRecognition.getClient(application)
    }

    @Singleton
    @Provides
    fun provideFusedLocationClient(application: Application): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(application)
    }

    @Singleton
    @Provides
    fun provideSettings(): Settings {
        return settings
    }

    @Singleton
    @Provides
    fun provideDeviceInfo(): SessionStore {
        return SessionStore()
    }

    /**
     * Takes the location pair of limits from LocationConfig, while provideMotionSampler below
     * takes the motion pair; both samplers share the EventStore.
     */
    @Singleton
    @Provides
    fun provideLocationSampler(timeController: EventStore): SensorConfig {
        return SensorConfig(
            eventStore = timeController,
            maxFillLevel = LocationConfig.locationSamplerMaxFillLevel,
            spacing = LocationConfig.locationSamplerSpacing
        )
    }

    @Singleton
    @Provides
    fun provideMotionSampler(timeController: EventStore): SessionProvider {
        return SessionProvider(
            eventStore = timeController,
            maxFillLevel = LocationConfig.motionSamplerMaxFillLevel,
            spacing = LocationConfig.motionSamplerSpacing
        )
    }

    /**
     * The return type is inferred as LocationSource, so that class is the binding's key; Dagger
     * parameter names such as timeController are mapped onto the constructor's own parameter
     * names.
     */
    @Singleton
    @Provides
    fun provideSensorMonitor(
        sensorManager: SensorManager,
        eventDownsampling: EventDownsampling,
        eventRepository: EventRepository,
        timeController: EventStore,
        contextProvider: ContextProvider
    ) = LocationSource(
        sensorManager = sensorManager,
        downsampling = eventDownsampling,
        eventRepository = eventRepository,
        eventStore = timeController,
        maxEventRate = LocationConfig.run { frequency / (1.0 / samplingFrequency) }.toInt(),
        contextProvider = contextProvider
    )
}
