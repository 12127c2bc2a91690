/*
 * Dagger factory that assembles a TrackingComponentController from fifteen dependencies. get()
 * resolves fourteen providers directly and wraps the fifteenth, the one for the
 * TrackingStateMachine, in a lazy handle, then passes everything to newInstance, which forwards it
 * unchanged to the controller constructor. The state machine is therefore built at the earliest
 * when the controller first calls get() on that handle, not when the controller is created. The
 * constructor and create only store providers, so building this factory calls none of them.
 */
package de.solvaren.tracker.control;

import de.solvaren.tracker.connectivity.ConnectivityMonitor;
import de.solvaren.tracker.internal.services.state.ForegroundServiceStarter;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionTracker;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceManager;
import de.solvaren.tracker.internal.work.BatteryCheckerScheduler;
import de.solvaren.tracker.internal.work.EventBatchTransmitterScheduler;
import de.solvaren.tracker.internal.work.TrackerCheckerScheduler;
import de.solvaren.tracker.location.LocationTracker;
import de.solvaren.tracker.sensor.injection.LocationSource;
import de.solvaren.tracker.sensor.injection.LocationStore;
import de.solvaren.tracker.core.data.sensors.SensorConfig;
import de.solvaren.tracker.core.data.session.SessionProvider;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.factory.EventLogger;

import javax.inject.Provider;

// Instance providers.
public final class TrackingManagerFactory implements dagger.internal.Factory<TrackingComponentController> {
    /**
     * This is the only provider not resolved with get() in get(). The controller receives it as
     * dagger.Lazy<TrackingStateMachine>, because TrackingCoordinatorFactory needs a
     * TrackingComponentController to build a TrackingStateMachine, so the two types depend on each
     * other.
     */
    private final Provider<TrackingStateMachine> coordinator;
    /**
     * Like every provider below it, this one is called on each get(), so whether controllers share
     * an instance depends only on how the provider itself is bound.
     */
    private final Provider<ForegroundServiceStarter> stateTracker;
    private final Provider<ActivityTransitionTracker> activityTracker;
    private final Provider<ConnectivityMonitor> connectivity;
    private final Provider<LocationSource> locationSource;
    private final Provider<LocationTracker> sensorSource;
    private final Provider<GeofenceManager> geofenceManager;
    private final Provider<LocationStore> locationStore;
    /**
     * workScheduler, workQueue and workerFactory supply the event batch transmitter, tracker
     * checker and battery checker schedulers in that order; wire them by type and position, not by
     * field name.
     */
    private final Provider<EventBatchTransmitterScheduler> workScheduler;
    private final Provider<TrackerCheckerScheduler> workQueue;
    private final Provider<BatteryCheckerScheduler> workerFactory;
    /**
     * uploadQueue supplies the SensorConfig and uploadService the SessionProvider.
     */
    private final Provider<SensorConfig> uploadQueue;
    private final Provider<SessionProvider> uploadService;
    private final Provider<EventStore> eventStore;
    private final Provider<EventLogger> logger;

    public TrackingManagerFactory(
        Provider<TrackingStateMachine> coordinator, 
        Provider<ForegroundServiceStarter> stateTracker, 
        Provider<ActivityTransitionTracker> activityTracker,
        Provider<ConnectivityMonitor> connectivity,
        Provider<LocationSource> locationSource,
        Provider<LocationTracker> sensorSource,
        Provider<GeofenceManager> geofenceManager,
        Provider<LocationStore> locationStore,
        Provider<EventBatchTransmitterScheduler> workScheduler,
        Provider<TrackerCheckerScheduler> workQueue,
        Provider<BatteryCheckerScheduler> workerFactory,
        Provider<SensorConfig> uploadQueue,
        Provider<SessionProvider> uploadService,
        Provider<EventStore> eventStore,
        Provider<EventLogger> logger) {
        // Each provider is stored without being called, which lets the factory exist before a
        // TrackingStateMachine can be built.
        this.coordinator = coordinator;
        this.stateTracker = stateTracker;
        this.activityTracker = activityTracker;
        this.connectivity = connectivity;
        this.locationSource = locationSource;
        this.sensorSource = sensorSource;
        this.geofenceManager = geofenceManager;
        this.locationStore = locationStore;
        this.workScheduler = workScheduler;
        this.workQueue = workQueue;
        this.workerFactory = workerFactory;
        this.uploadQueue = uploadQueue;
        this.uploadService = uploadService;
        this.eventStore = eventStore;
        this.logger = logger;
    }

    /**
     * The handle from DoubleCheck.lazy calls coordinator.get() at most once, under a lock, and
     * caches the result, so repeated get() calls on that handle inside one controller return the
     * same state machine.
     */
    @Override
    public TrackingComponentController get() {
        // coordinator is handed to dagger.internal.DoubleCheck.lazy instead of being resolved. Calling coordinator.get()
        // here would request a state machine whose own factory requests a
        // TrackingComponentController. Every other provider is resolved on each call, so each
        // get() yields a new controller.
        return newInstance(
            dagger.internal.DoubleCheck.lazy(coordinator),
            stateTracker.get(),
            activityTracker.get(),
            connectivity.get(),
            locationSource.get(),
            sensorSource.get(),
            geofenceManager.get(),
            locationStore.get(),
                workScheduler.get(),
            workQueue.get(),
            workerFactory.get(),
            uploadQueue.get(),
            uploadService.get(),
            eventStore.get(),
            logger.get());
    }



    /**
     * Takes the state machine as dagger.Lazy rather than as an instance, so a caller outside
     * Dagger must supply a handle, for example DoubleCheck.lazy over a provider; all other values
     * reach the constructor unchanged and unchecked, nulls included.
     */
    public static TrackingComponentController newInstance(dagger.Lazy<TrackingStateMachine> coordinator,
                                                          ForegroundServiceStarter stateTracker,
                                                          ActivityTransitionTracker activityTracker,
                                                          ConnectivityMonitor connectivity,
                                                          LocationSource locationSource,
                                                          LocationTracker sensorSource,
                                                          GeofenceManager geofenceManager,
                                                          LocationStore locationStore,
                                                          EventBatchTransmitterScheduler workScheduler,
                                                          TrackerCheckerScheduler workQueue,
                                                          BatteryCheckerScheduler workerFactory,
                                                          SensorConfig uploadQueue,
                                                          SessionProvider uploadService,
                                                          EventStore eventStore,
                                                          EventLogger logger) {
        // Keep these fifteen positions aligned with the fields, the constructor, get and create
        // whenever a dependency is added or removed.
        return new TrackingComponentController(coordinator, stateTracker, activityTracker, connectivity, locationSource, sensorSource, geofenceManager, locationStore, workScheduler, workQueue, workerFactory, uploadQueue, uploadService, eventStore, logger);
    }

    /**
     * Builds the factory from raw providers, including the state-machine provider that get() later
     * wraps lazily; nothing is resolved here, so a provider whose target cannot yet be built may
     * be passed in.
     */
    public static TrackingManagerFactory create(
            Provider<TrackingStateMachine> coordinatorProvider,
            Provider<ForegroundServiceStarter> stateTrackerProvider,
            Provider<ActivityTransitionTracker> activityTrackerProvider,
            Provider<ConnectivityMonitor> connectivityProvider,
            Provider<LocationSource> locationSourceProvider,
            Provider<LocationTracker> sensorSourceProvider,
            Provider<GeofenceManager> geofenceManagerProvider,
            Provider<LocationStore> locationStoreProvider,
            Provider<EventBatchTransmitterScheduler> workSchedulerProvider,
            Provider<TrackerCheckerScheduler> workQueueProvider,
            Provider<BatteryCheckerScheduler> workerFactoryProvider,
            Provider<SensorConfig> uploadQueueProvider,
            Provider<SessionProvider> uploadServiceProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<EventLogger> loggerProvider) {
        return new TrackingManagerFactory(
                coordinatorProvider,
                stateTrackerProvider,
                activityTrackerProvider,
                connectivityProvider,
                locationSourceProvider,
                sensorSourceProvider,
                geofenceManagerProvider,
                locationStoreProvider,
                workSchedulerProvider,
                workQueueProvider,
                workerFactoryProvider,
                uploadQueueProvider,
                uploadServiceProvider,
                eventStoreProvider,
                loggerProvider
        );
    }
}
