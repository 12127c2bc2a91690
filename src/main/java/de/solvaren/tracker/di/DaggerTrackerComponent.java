/*
 * Wires the tracker's dependency graph and injects fields into objects Android creates itself: the
 * application, a foreground service, broadcast receivers, WorkManager workers and a connectivity
 * callback. The Builder collects the modules, the constructor runs initialize once, and initialize
 * assigns every provider field in dependency order. Most fields are wrapped in DoubleCheck, so
 * each yields one shared instance for the component's lifetime. A DelegateFactory stands in for
 * the tracking state machine until the controller it depends on exists. Each public inject method
 * pulls instances from these fields and hands them to the matching static injector helper.
 */
package de.solvaren.tracker.di;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.room.RoomDatabase;
import androidx.work.WorkManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import de.solvaren.tracker.SolvaRen;
import de.solvaren.tracker.Settings;
import de.solvaren.tracker.battery.BatteryEventFactory;
import de.solvaren.tracker.battery.SyncStoreFactory;
import de.solvaren.tracker.config.SessionStore;
import de.solvaren.tracker.connectivity.ConnectivityCallback;
import de.solvaren.tracker.connectivity.ConnectivityMonitor;
import de.solvaren.tracker.connectivity.ConnectivityMonitorFactory;
import de.solvaren.tracker.connectivity.ConnectivityStateInjector;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.control.TrackingComponentController;
import de.solvaren.tracker.control.TrackingCoordinatorFactory;
import de.solvaren.tracker.control.TrackingManagerFactory;
import de.solvaren.tracker.control.TrackingStateMachine;
import de.solvaren.tracker.core.TaskExecutor;
import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.common.downsampling.EventDownsampling;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.core.data.sensors.SensorConfig;
import de.solvaren.tracker.core.data.session.SessionProvider;
import de.solvaren.tracker.di.factories.ActivityRecognitionClientFactory;
import de.solvaren.tracker.di.factories.ActivityRecognitionRepositoryFactory;
import de.solvaren.tracker.di.factories.ActivityTransitionIntentFactory;
import de.solvaren.tracker.di.factories.AppModule;
import de.solvaren.tracker.di.factories.ApplicationFactory;
import de.solvaren.tracker.di.factories.ClockFactory;
import de.solvaren.tracker.di.factories.ConnectivityManagerFactory;
import de.solvaren.tracker.di.factories.DatabaseBuilderFactory;
import de.solvaren.tracker.di.factories.DatabaseFactory;
import de.solvaren.tracker.di.factories.DeviceInfoFactory;
import de.solvaren.tracker.di.factories.EventBusFactory;
import de.solvaren.tracker.di.factories.FusedLocationProviderFactory;
import de.solvaren.tracker.di.factories.GeofencePendingIntentFactory;
import de.solvaren.tracker.di.factories.GeofenceRepositoryFactory;
import de.solvaren.tracker.di.factories.GeofencingClientFactory;
import de.solvaren.tracker.di.factories.IdentityFactory;
import de.solvaren.tracker.di.factories.IntentFilterFactory;
import de.solvaren.tracker.di.factories.LocationDataFactory;
import de.solvaren.tracker.di.factories.LocationManagerFactory;
import de.solvaren.tracker.di.factories.LocationModule;
import de.solvaren.tracker.di.factories.LocationServiceReceiverFactory;
import de.solvaren.tracker.di.factories.MotionDetectorFactory;
import de.solvaren.tracker.di.factories.NetworkClientFactory;
import de.solvaren.tracker.di.factories.NetworkModule;
import de.solvaren.tracker.di.factories.NotificationManagerFactory;
import de.solvaren.tracker.di.factories.PackageManagerFactory;
import de.solvaren.tracker.di.factories.PendingIntentModule;
import de.solvaren.tracker.di.factories.PowerManagerFactory;
import de.solvaren.tracker.di.factories.SensorDataSourceFactory;
import de.solvaren.tracker.di.factories.SensorEventFactory;
import de.solvaren.tracker.di.factories.SensorFilterFactory;
import de.solvaren.tracker.di.factories.SensorManagerFactory;
import de.solvaren.tracker.di.factories.SensorStoreFactory;
import de.solvaren.tracker.di.factories.ServicesModule;
import de.solvaren.tracker.di.factories.SettingsFactory;
import de.solvaren.tracker.di.factories.StoreFactory;
import de.solvaren.tracker.di.factories.SystemServicesModule;
import de.solvaren.tracker.di.factories.WorkManagerFactory;
import de.solvaren.tracker.engine.common.Compressor;
import de.solvaren.tracker.factory.EventLogger;
import de.solvaren.tracker.factory.TrackerFactory;
import de.solvaren.tracker.foreground.ForegroundServiceBinding;
import de.solvaren.tracker.foreground.NotificationHelperFactory;
import de.solvaren.tracker.injection.system.AppComponent;
import de.solvaren.tracker.injection.system.AppComponentFactory;
import de.solvaren.tracker.injection.system.AppStorage;
import de.solvaren.tracker.injection.system.BatterySettingsManager;
import de.solvaren.tracker.injection.system.ClientSession;
import de.solvaren.tracker.injection.system.CompositeFactory;
import de.solvaren.tracker.injection.system.ConnectivityFactory;
import de.solvaren.tracker.injection.system.LocationConfig;
import de.solvaren.tracker.injection.system.LocationFactory;
import de.solvaren.tracker.injection.system.LocationReceiverController;
import de.solvaren.tracker.injection.system.LocationReceiverFactory;
import de.solvaren.tracker.injection.system.LocationServiceManager;
import de.solvaren.tracker.injection.system.NotificationFactory;
import de.solvaren.tracker.injection.system.NotificationSink;
import de.solvaren.tracker.injection.system.PowerControllerFactory;
import de.solvaren.tracker.injection.system.TimeSource;
import de.solvaren.tracker.injection.system.TimeSourceFactory;
import de.solvaren.tracker.injection.system.Tracker;
import de.solvaren.tracker.injection.system.WakeLockControllerFactory;
import de.solvaren.tracker.internal.commons.identity.DeviceIdentity;
import de.solvaren.tracker.internal.commons.identity.DeviceIdentityFactory;
import de.solvaren.tracker.internal.commons.identity.IdProvider;
import de.solvaren.tracker.internal.commons.identity.Identifier;
import de.solvaren.tracker.internal.commons.identity.IdentityManagerFactory;
import de.solvaren.tracker.internal.network.EventBatchUploader;
import de.solvaren.tracker.internal.network.TrackerApi;
import de.solvaren.tracker.internal.persistence.database.Database;
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider;
import de.solvaren.tracker.internal.receivers.BootAppUpdateReceiver;
import de.solvaren.tracker.internal.receivers.BootReceiverMembersInjector;
import de.solvaren.tracker.internal.receivers.LocationServiceReceiver;
import de.solvaren.tracker.internal.receivers.LocationServiceReceiverMembersInjector;
import de.solvaren.tracker.internal.services.state.ForegroundServiceStarter;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
import de.solvaren.tracker.internal.services.state.StateForegroundServiceInjector;
import de.solvaren.tracker.internal.services.state.StateManagerFactory;
import de.solvaren.tracker.internal.tracking.activity.ActivityTrackerFactory;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionHandler;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionHandlerFactory;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiverInjector;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionTracker;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceManager;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceMonitorFactory;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScanner;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerFactory;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiverInjector;
import de.solvaren.tracker.internal.work.BatteryCheckerScheduler;
import de.solvaren.tracker.internal.work.BatteryCheckerWorker;
import de.solvaren.tracker.internal.work.BatteryCheckerWorkerInjector;
import de.solvaren.tracker.internal.work.EventBatchTransmitterScheduler;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorkerInjector;
import de.solvaren.tracker.internal.work.InitialTransmitterScheduler;
import de.solvaren.tracker.internal.work.InitialTransmitterWorker;
import de.solvaren.tracker.internal.work.InitialTransmitterWorkerInjector;
import de.solvaren.tracker.internal.work.TrackerCheckerScheduler;
import de.solvaren.tracker.internal.work.TrackerCheckerSchedulerFactory;
import de.solvaren.tracker.internal.work.TrackerCheckerWorker;
import de.solvaren.tracker.internal.work.TrackerCheckerWorkerInjector;
import de.solvaren.tracker.internal.work.TransmitterWorkFactory;
import de.solvaren.tracker.internal.work.WorkerSchedulerFactory;
import de.solvaren.tracker.location.LocationTracker;
import de.solvaren.tracker.location.LocationTrackerFactory;
import de.solvaren.tracker.persistence.factory.EventDaoFactory;
import de.solvaren.tracker.persistence.factory.EventRepository;
import de.solvaren.tracker.sensor.injection.LocationSource;
import de.solvaren.tracker.sensor.injection.LocationStore;
import de.solvaren.tracker.sensor.injection.SensorTrackerFactory;
import de.solvaren.tracker.serialization.EventSerializer;
import de.solvaren.tracker.storage.ConfigStore;
import de.solvaren.tracker.storage.FileStore;
import de.solvaren.tracker.timer.TimerScheduler;

import javax.inject.Provider;

/**
 * Implements every TrackerComponent injection method by forwarding to a private inject...Members
 * helper. All provider fields are assigned once, inside initialize during construction, and never
 * reassigned afterwards.
 */
public final class DaggerTrackerComponent implements TrackerComponent {
  /**
   * Fields hold Provider references rather than instances. A DoubleCheck-wrapped field builds its
   * object on the first get() and returns that same object afterwards, while an unwrapped field
   * asks its factory again on every get().
   */
  private Provider<Application> applicationProvider;
  private Provider<WorkManager> workManagerProvider;
  private Provider<BatteryMonitor> batteryMonitorProvider;
  private Provider<InitialTransmitterScheduler> initialTransmitterSchedulerProvider;
  private Provider<NotificationManager> notificationManagerProvider;
  private Provider<TimeSource> timeSourceProvider;
  private Provider<NotificationSink> notificationSinkProvider;
  private Provider<LocationManager> locationManagerProvider;
  private Provider<LocationConfig> locationConfigProvider;
  private Provider<LocationServiceManager> locationServiceManagerProvider;
  private Provider<AppComponent> permissionCheckerProvider;
  private Provider<LocationServiceReceiver> locationServiceReceiverProvider;
  private Provider<LocationReceiverController> locationReceiverControllerProvider;
  /**
   * Holds a DelegateFactory, not a DoubleCheck. The providers that receive it before setDelegate
   * keep this same object, which later forwards to the scoped coordinator.
   */
  private Provider<TrackingStateMachine> trackingStateMachineProvider;
  private Provider<Settings> settingsProvider;
  private Provider<PowerManager> powerManagerProvider;
  private Provider<AppStorage> wakeLockProvider;
  private Provider<ForegroundServiceBinding> foregroundServiceBindingProvider;
  private Provider<ForegroundServiceStarter> foregroundServiceStarterProvider;

  private Provider<PendingIntent> activityTransitionPendingIntentProvider;
  private Provider<RoomDatabase.Builder<Database>> databaseBuilderProvider;
  private Provider<FileStore> fileStoreProvider;
  private Provider<ConfigStore> configStoreProvider;
  /**
   * Built by CompositeFactory from the battery monitor, file store and config store, and consumed
   * only by DatabaseFactory.
   */
  private Provider<Tracker> databaseKeyProvider;
  private Provider<DatabaseProvider> databaseManagerProvider;
  private Provider<Messenger> messengerProvider;
  private Provider<EventSerializer> eventSerializerProvider;
  private Provider<EventRepository> eventRepositoryProvider;
  private Provider<EventStore> eventStoreProvider;
  private Provider<SensorConfig> wakeUpModuleProvider;
  private Provider<ActivityRecognitionClient> activityRecognitionClientProvider;
  private Provider<TimerScheduler> timerSchedulerProvider;

  private Provider<org.greenrobot.eventbus.EventBus> greenrobotEventBusProvider;
  /**
   * Wraps the one bus from greenrobotEventBusProvider. This wrapper, not the raw bus, is what
   * every other provider and injector here receives.
   */
  private Provider<EventBus> eventBusProvider;
  private Provider<BatteryCheckerScheduler> batteryCheckerSchedulerProvider;
  private Provider<ActivityTransitionTracker> activityTransitionTrackerProvider;
  private Provider<ConnectivityManager> connectivityManagerProvider;
  private Provider<ConnectivityMonitor> connectivityMonitorProvider;
  private Provider<SensorManager> sensorManagerProvider;
  private Provider<LocationSource> accelerationTrackerProvider;
  private Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider;
  private Provider<SessionProvider> sleepModuleProvider;
  private Provider<LocationTracker> locationTrackerProvider;
  /**
   * A second PendingIntent binding, separate from the activity transition one. It comes from
   * GeofencePendingIntentFactory, is left unscoped, and is used only by the geofence manager.
   */
  private Provider<PendingIntent> geofencePendingIntentProvider;
  private Provider<GeofencingClient> geofencingClientProvider;
  private Provider<EventLogger> eventLoggerProvider;
  private Provider<GeofenceManager> geofenceManagerProvider;
  private Provider<LocationStore> stepTrackerProvider;
  private Provider<TrackerCheckerScheduler> trackerCheckerSchedulerProvider;
  private Provider<EventBatchTransmitterScheduler> eventBatchTransmitterSchedulerProvider;
  private Provider<TrackingComponentController> trackingControllerProvider;
  private Provider<SessionStore> stateMachineFactoryProvider;
  private Provider<PackageManager> packageManagerProvider;
  private Provider<DeviceIdentity> deviceIdentityProvider;
  private Provider<IdProvider> idProvider;
  private Provider<Identifier> identifierProvider;
  /**
   * Read only by injectSolvaRenMembers.
   */
  private Provider<TaskExecutor> taskExecutorProvider;
  private Provider<GeofenceScanner> geofenceScannerProvider;
  private Provider<ClientSession> clientSessionProvider;
  private Provider<TrackerApi> trackerApiProvider;
  private Provider<EventBatchUploader> eventBatchUploaderProvider;
  private Provider<BatterySettingsManager> batterySettingsManagerProvider;
  private Provider<BatteryEventFactory> batteryEventFactoryProvider;
  private Provider<IntentFilter> intentFilterProvider;
  private Provider<ActivityTransitionHandler> activityTransitionHandlerProvider;

  /**
   * Private, so Builder.build() is the only way in. This guarantees the required modules were
   * checked and the defaults filled before initialize runs.
   */
  private DaggerTrackerComponent(
      AppModule coreModuleParam,
      LocationModule dataModuleParam,
      ServicesModule sensorModuleParam,
      NetworkModule networkModuleParam,
      SystemServicesModule systemModuleParam,
      PendingIntentModule taskModuleParam) {
    // The whole graph is wired inside the constructor. By the time build() returns, the state
    // machine delegate is already set, so every inject method can call get() on it.
    initialize(
        coreModuleParam,
        dataModuleParam,
        sensorModuleParam,
        networkModuleParam,
        systemModuleParam,
        taskModuleParam);
  }

  /**
   * Each builder yields an independent component, so two components would hold separate copies of
   * every scoped object.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * DoubleCheck.provider memoizes the first result of the wrapped provider using double-checked
   * locking, so concurrent first calls still produce one instance.
   */
  private static <T> Provider<T> scoped(Provider<T> provider) {
    return DoubleCheck.provider(provider);
  }

  /**
   * Assigns fields strictly top-down. A factory receives the current value of each provider field,
   * so a field passed before its assignment would hand the factory null. The state machine is the
   * one forward reference, and it is routed through a DelegateFactory for that reason.
   */
  private void initialize(
      AppModule coreModuleParam,
      LocationModule dataModuleParam,
      ServicesModule sensorModuleParam,
      NetworkModule networkModuleParam,
      SystemServicesModule systemModuleParam,
      PendingIntentModule taskModuleParam) {
    // Unscoped constructor reference: every get() builds a new ContextProvider. As a local, it is
    // captured by the TimerScheduler and TaskExecutor lambdas below and passed into many
    // factories.
    Provider<ContextProvider> contextProvider = ContextProvider::new;
    // The Application from AppModule is the root that the system-service, database, client and
    // pending intent providers below are created from.
    this.applicationProvider = scoped(ApplicationFactory.create(coreModuleParam));
    this.workManagerProvider = scoped(WorkManagerFactory.create(coreModuleParam, applicationProvider));
    // One BatteryMonitor shared by the schedulers, the trackers, the connectivity monitor, the
    // state machine, the identity providers and TaskExecutor.
    this.batteryMonitorProvider = scoped(ActivityRecognitionRepositoryFactory.create(coreModuleParam));
    // Uses the internal.work WorkManagerFactory, written fully qualified because the imported
    // di.factories WorkManagerFactory shares its simple name.
    this.initialTransmitterSchedulerProvider =
        scoped(de.solvaren.tracker.internal.work.WorkManagerFactory.create(workManagerProvider));
    this.notificationManagerProvider =
        scoped(NotificationManagerFactory.create(systemModuleParam, applicationProvider));
    // The notification sink, permission checker, receiver controller, API and battery settings
    // all read the same platform version.
    this.timeSourceProvider = scoped(TimeSourceFactory.getInstance());
    this.notificationSinkProvider =
        scoped(NotificationFactory.create(notificationManagerProvider, timeSourceProvider));
    this.locationManagerProvider =
        scoped(LocationManagerFactory.create(systemModuleParam, applicationProvider));
    this.locationConfigProvider = scoped(DeviceInfoFactory.create(systemModuleParam));
    // Combines the LocationManager system service with the LocationConfig from DeviceInfoFactory.
    // The scoped result is shared by the location tracker, the location service receiver injection
    // and TaskExecutor.
    this.locationServiceManagerProvider =
        scoped(LocationFactory.create(locationManagerProvider, locationConfigProvider));
    this.permissionCheckerProvider =
        scoped(AppComponentFactory.create(applicationProvider, timeSourceProvider));
    this.locationServiceReceiverProvider =
        scoped(LocationServiceReceiverFactory.create(dataModuleParam));
    // Built from the scoped LocationServiceReceiver that LocationModule provides, together with
    // the application and time source.
    this.locationReceiverControllerProvider =
        scoped(
            LocationReceiverFactory.create(
                applicationProvider, timeSourceProvider, locationServiceReceiverProvider));
    // Filled in further down; breaks the dependency cycle around the state machine.
    this.trackingStateMachineProvider = new DelegateFactory<>();
    // Settings come from ServicesModule and reach the foreground service binding and the state
    // machine coordinator.
    this.settingsProvider = scoped(SettingsFactory.create(sensorModuleParam));
    this.powerManagerProvider =
        scoped(PowerManagerFactory.create(systemModuleParam, applicationProvider));
    // Unscoped: every binding builds its own wake lock holder.
    this.wakeLockProvider = PowerControllerFactory.create(powerManagerProvider);
    // Left unscoped, so each get() builds a new ForegroundServiceBinding with its own wake lock
    // holder. The scoped ForegroundServiceStarter below is its only consumer.
    this.foregroundServiceBindingProvider =
        NotificationHelperFactory.create(applicationProvider, settingsProvider, wakeLockProvider);
    this.foregroundServiceStarterProvider =
        scoped(StateManagerFactory.create(applicationProvider, foregroundServiceBindingProvider));
    // Comes from PendingIntentModule, which the Builder always supplies as its own default
    // instance because it has no setter for that module.
    this.activityTransitionPendingIntentProvider =
        scoped(ActivityTransitionIntentFactory.create(taskModuleParam, applicationProvider));
    this.databaseBuilderProvider =
        scoped(DatabaseBuilderFactory.create(coreModuleParam, applicationProvider));
    this.fileStoreProvider =
        scoped(GeofenceRepositoryFactory.create(coreModuleParam, applicationProvider));
    this.configStoreProvider = scoped(ClockFactory.create(coreModuleParam));
    this.databaseKeyProvider =
        scoped(CompositeFactory.create(batteryMonitorProvider, fileStoreProvider, configStoreProvider));
    // The database manager needs the builder and the key, and the key needs the session and the
    // stores. All of these must be assigned above this line.
    this.databaseManagerProvider =
        scoped(
            DatabaseFactory.create(
                coreModuleParam, applicationProvider, databaseBuilderProvider, databaseKeyProvider));
    // One Messenger from LocationModule, shared by the event repository, the state machine, the
    // uploader and all four workers.
    this.messengerProvider = scoped(SensorDataSourceFactory.create(dataModuleParam));
    this.eventSerializerProvider = scoped(StoreFactory.create(coreModuleParam));
    // This single EventRepository is shared by the schedulers, trackers, monitors, logger, state
    // machine and uploader below.
    this.eventRepositoryProvider =
        scoped(
            EventDaoFactory.create(
                databaseManagerProvider, eventSerializerProvider, messengerProvider));
    this.eventStoreProvider = scoped(SensorStoreFactory.create(dataModuleParam));
    // The SensorConfig is built over the shared EventStore. The activity tracker, geofence
    // manager, step tracker and controller all receive it.
    this.wakeUpModuleProvider = scoped(SensorEventFactory.create(sensorModuleParam, eventStoreProvider));
    this.activityRecognitionClientProvider =
        scoped(ActivityRecognitionClientFactory.create(sensorModuleParam, applicationProvider));
    // Unscoped lambda: every get() constructs a new TimerScheduler with a new ContextProvider.
    this.timerSchedulerProvider = () -> new TimerScheduler(contextProvider.get());
    this.greenrobotEventBusProvider = scoped(EventBusFactory.create(coreModuleParam));
    // The lambda reads greenrobotEventBusProvider when it is first called, not when it is defined.
    // DoubleCheck then ensures the wrapper, and the bus inside it, are created once.
    this.eventBusProvider = scoped(() -> new EventBus(greenrobotEventBusProvider.get()));
    this.batteryCheckerSchedulerProvider =
        scoped(
            TransmitterWorkFactory.create(
                workManagerProvider,
                batteryMonitorProvider,
                eventRepositoryProvider,
                eventBusProvider,
                contextProvider));
    // Receives the state machine DelegateFactory while its delegate is still unset. It holds that
    // object itself, so it reaches the coordinator once setDelegate has run.
    this.activityTransitionTrackerProvider =
        scoped(
            ActivityTrackerFactory.create(
                activityTransitionPendingIntentProvider,
                trackingStateMachineProvider,
                eventRepositoryProvider,
                eventStoreProvider,
                wakeUpModuleProvider,
                activityRecognitionClientProvider,
                timerSchedulerProvider,
                eventBusProvider,
                batteryMonitorProvider,
                contextProvider));
    // Shared by the connectivity monitor and by the ClientSession provider further down.
    this.connectivityManagerProvider =
        scoped(ConnectivityManagerFactory.create(systemModuleParam, applicationProvider));
    this.connectivityMonitorProvider =
        scoped(
            ConnectivityMonitorFactory.create(
                eventRepositoryProvider,
                connectivityManagerProvider,
                eventBusProvider,
                batteryMonitorProvider,
                contextProvider));
    this.sensorManagerProvider =
        scoped(SensorManagerFactory.create(systemModuleParam, applicationProvider));
    // EventDownsampling::new is an unscoped provider, so each get() the motion detector makes
    // yields a new downsampler.
    this.accelerationTrackerProvider =
        scoped(
            MotionDetectorFactory.create(
                sensorModuleParam,
                sensorManagerProvider,
                EventDownsampling::new,
                eventRepositoryProvider,
                eventStoreProvider,
                contextProvider));
    this.fusedLocationProviderClientProvider =
        scoped(FusedLocationProviderFactory.create(sensorModuleParam, applicationProvider));
    // The SessionProvider is built over the shared EventStore and feeds both the location tracker
    // and the controller.
    this.sleepModuleProvider = scoped(SensorFilterFactory.create(sensorModuleParam, eventStoreProvider));
    // The location tracker also takes the still-unset state machine delegate. The geofence
    // manager below depends on this tracker, so this assignment must come first.
    this.locationTrackerProvider =
        scoped(
            LocationTrackerFactory.create(
                eventRepositoryProvider,
                locationServiceManagerProvider,
                permissionCheckerProvider,
                fusedLocationProviderClientProvider,
                trackingStateMachineProvider,
                eventStoreProvider,
                sleepModuleProvider,
                batteryMonitorProvider,
                eventBusProvider,
                contextProvider));
    // Not wrapped in scoped(): each get() asks GeofencePendingIntentFactory again.
    this.geofencePendingIntentProvider =
        GeofencePendingIntentFactory.create(taskModuleParam, applicationProvider);
    this.geofencingClientProvider =
        scoped(GeofencingClientFactory.create(sensorModuleParam, applicationProvider));
    // TrackerFactory builds a fresh logger per get(); DoubleCheck turns that into one logger per
    // component.
    this.eventLoggerProvider =
        scoped(TrackerFactory.create(eventRepositoryProvider, eventStoreProvider, contextProvider));
    // Must follow the location tracker, the logger and the geofencing client, since all three
    // provider fields are passed here by value.
    this.geofenceManagerProvider =
        scoped(
            GeofenceMonitorFactory.create(
                geofencePendingIntentProvider,
                eventRepositoryProvider,
                eventStoreProvider,
                geofencingClientProvider,
                locationTrackerProvider,
                permissionCheckerProvider,
                eventBusProvider,
                wakeUpModuleProvider,
                eventLoggerProvider,
                contextProvider));
    // The step tracker reads the SensorManager and shares the EventStore and SensorConfig with the
    // other trackers.
    this.stepTrackerProvider =
        scoped(
            SensorTrackerFactory.create(
                sensorManagerProvider, eventStoreProvider, wakeUpModuleProvider));
    // This scheduler and the batch transmitter scheduler below are built from the same scoped
    // WorkManager and BatteryMonitor.
    this.trackerCheckerSchedulerProvider =
        scoped(TrackerCheckerSchedulerFactory.create(workManagerProvider, batteryMonitorProvider));
    this.eventBatchTransmitterSchedulerProvider =
        scoped(WorkerSchedulerFactory.create(workManagerProvider, batteryMonitorProvider));
    // The controller aggregates the foreground service starter, the six trackers and monitors, the
    // three schedulers and the state machine delegate. It is the provider the coordinator below
    // depends on to close the cycle.
    this.trackingControllerProvider =
        scoped(
            TrackingManagerFactory.create(
                trackingStateMachineProvider,
                foregroundServiceStarterProvider,
                activityTransitionTrackerProvider,
                connectivityMonitorProvider,
                accelerationTrackerProvider,
                locationTrackerProvider,
                geofenceManagerProvider,
                stepTrackerProvider,
                eventBatchTransmitterSchedulerProvider,
                trackerCheckerSchedulerProvider,
                batteryCheckerSchedulerProvider,
                wakeUpModuleProvider,
                sleepModuleProvider,
                eventStoreProvider,
                eventLoggerProvider));
    // This SessionStore from LocationDataFactory is used only by the tracking coordinator.
    this.stateMachineFactoryProvider = scoped(LocationDataFactory.create(sensorModuleParam));
    // This call closes the cycle. It must run after trackingControllerProvider is assigned, and
    // before any get() on trackingStateMachineProvider, since a get() on an unset DelegateFactory
    // throws. The delegate is scoped, so every holder of the DelegateFactory sees one state
    // machine.
    DelegateFactory.setDelegate(
        trackingStateMachineProvider,
        scoped(
            TrackingCoordinatorFactory.create(
                trackingControllerProvider,
                stateMachineFactoryProvider,
                eventStoreProvider,
                eventRepositoryProvider,
                settingsProvider,
                batteryMonitorProvider,
                messengerProvider,
                eventBusProvider,
                eventLoggerProvider,
                contextProvider)));
    // Nothing from here down feeds the state machine cycle.
    this.packageManagerProvider =
        scoped(PackageManagerFactory.create(systemModuleParam, applicationProvider));
    // The device identity depends only on the battery monitor and is shared by the id provider,
    // the identifier and the uploader.
    this.deviceIdentityProvider = scoped(DeviceIdentityFactory.create(batteryMonitorProvider));
    // Reads the PackageManager and the device identity. Its single result feeds only
    // identifierProvider.
    this.idProvider =
        scoped(
            IdentityFactory.create(
                coreModuleParam,
                applicationProvider,
                packageManagerProvider,
                batteryMonitorProvider,
                deviceIdentityProvider));
    // The Identifier combines the serializer, the id provider, the device identity and the battery
    // monitor. It is shared by TaskExecutor and the uploader.
    this.identifierProvider =
        scoped(
            IdentityManagerFactory.create(
                eventSerializerProvider, idProvider, deviceIdentityProvider, batteryMonitorProvider));
    // SolvaRen receives this executor through injectSolvaRen. Its state machine delegate is
    // already set by this point, so the executor resolves it normally.
    this.taskExecutorProvider =
        scoped(
            () ->
                new TaskExecutor(
                    batteryCheckerSchedulerProvider.get(),
                    initialTransmitterSchedulerProvider.get(),
                    notificationSinkProvider.get(),
                    locationServiceManagerProvider.get(),
                    permissionCheckerProvider.get(),
                    locationReceiverControllerProvider.get(),
                    trackingStateMachineProvider.get(),
                    databaseManagerProvider.get(),
                    eventBusProvider.get(),
                    identifierProvider.get(),
                    batteryMonitorProvider.get(),
                    contextProvider.get()));
    // Used only by the geofence scanner receiver injection.
    this.geofenceScannerProvider = scoped(GeofenceScannerFactory.getInstance());
    // The ClientSession is derived from the shared ConnectivityManager. It goes to the
    // connectivity callback, the batch transmitter worker and the uploader.
    this.clientSessionProvider = scoped(ConnectivityFactory.create(connectivityManagerProvider));
    // NetworkModule is the one the Builder's storageModule setter supplies, or a new default.
    this.trackerApiProvider =
        scoped(NetworkClientFactory.create(networkModuleParam, timeSourceProvider));
    // The uploader shares the event repository, logger, identifier and identity instances with
    // the rest of the graph. It reaches both the batch and the initial transmitter workers through
    // member injection.
    this.eventBatchUploaderProvider =
        scoped(
            de.solvaren.tracker.internal.network.NetworkClientFactory.create(
                trackerApiProvider,
                eventRepositoryProvider,
                eventSerializerProvider,
                clientSessionProvider,
                Compressor::new,
                identifierProvider,
                deviceIdentityProvider,
                eventBusProvider,
                messengerProvider,
                eventLoggerProvider));
    // Its only consumer is the battery event factory below.
    this.batterySettingsManagerProvider =
        scoped(
            WakeLockControllerFactory.create(
                applicationProvider, powerManagerProvider, timeSourceProvider));
    this.batteryEventFactoryProvider =
        scoped(SyncStoreFactory.create(batterySettingsManagerProvider));
    // The IntentFilter comes from PendingIntentModule, like both pending intents, and is injected
    // only into the battery checker worker.
    this.intentFilterProvider = scoped(IntentFilterFactory.create(taskModuleParam));
    // Used only by the activity transition receiver injection.
    this.activityTransitionHandlerProvider =
        scoped(ActivityTransitionHandlerFactory.getInstance());
  }

  /**
   * The first call builds the scoped TaskExecutor. Its lambda then calls get() on the state
   * machine, the database manager and the identifier, so this is where those parts of the graph
   * are first created.
   */
  private SolvaRen injectSolvaRenMembers(SolvaRen instance) {
    instance.setExecutor(taskExecutorProvider.get());
    return instance;
  }

  /**
   * Passes the ClientSession through injectConfig, the wrapped EventBus through injectPreferences,
   * and the EventStore through injectEventStore. Keep these pairings if the calls are reordered.
   */
  private ConnectivityCallback injectConnectivityCallbackMembers(ConnectivityCallback instance) {
    ConnectivityStateInjector.injectConfig(instance, clientSessionProvider.get());
    ConnectivityStateInjector.injectPreferences(instance, eventBusProvider.get());
    ConnectivityStateInjector.injectEventStore(instance, eventStoreProvider.get());
    return instance;
  }

  /**
   * The state machine goes in through injectSettings. The delegate was set during construction, so
   * get() returns the coordinator's single instance.
   */
  private BootAppUpdateReceiver injectBootAppUpdateReceiverMembers(BootAppUpdateReceiver instance) {
    BootReceiverMembersInjector.injectSettings(instance, trackingStateMachineProvider.get());
    return instance;
  }

  /**
   * Passes the location service manager through injectTracker and the state machine through
   * injectSettings. Both are scoped, so every receiver sees the same two instances.
   */
  private LocationServiceReceiver injectLocationServiceReceiverMembers(
      LocationServiceReceiver instance) {
    LocationServiceReceiverMembersInjector.injectTracker(
        instance, locationServiceManagerProvider.get());
    LocationServiceReceiverMembersInjector.injectSettings(
        instance, trackingStateMachineProvider.get());
    return instance;
  }

  /**
   * Passes the notification sink through injectStateStore and the EventStore through
   * injectNotifier.
   */
  private StateForegroundService injectStateForegroundServiceMembers(
      StateForegroundService instance) {
    StateForegroundServiceInjector.injectStateStore(instance, notificationSinkProvider.get());
    StateForegroundServiceInjector.injectNotifier(instance, eventStoreProvider.get());
    return instance;
  }

  /**
   * The handler comes from a getInstance factory wrapped in DoubleCheck, so every receiver gets
   * the same handler and the same wrapped bus.
   */
  private ActivityTransitionReceiver injectActivityTransitionReceiverMembers(
      ActivityTransitionReceiver instance) {
    ActivityTransitionReceiverInjector.injectTracker(
        instance, activityTransitionHandlerProvider.get());
    ActivityTransitionReceiverInjector.injectEventBus(instance, eventBusProvider.get());
    return instance;
  }

  /**
   * Passes the scanner, the wrapped bus, the EventStore (through injectSettings) and the event
   * logger (through injectClock). All four are component-wide singletons.
   */
  private GeofenceScannerReceiver injectGeofenceScannerReceiverMembers(
      GeofenceScannerReceiver instance) {
    GeofenceScannerReceiverInjector.injectScanner(instance, geofenceScannerProvider.get());
    GeofenceScannerReceiverInjector.injectBus(instance, eventBusProvider.get());
    GeofenceScannerReceiverInjector.injectSettings(instance, eventStoreProvider.get());
    GeofenceScannerReceiverInjector.injectClock(instance, eventLoggerProvider.get());
    return instance;
  }

  /**
   * The battery event factory and intent filter are used only by this worker. They are scoped, so
   * repeated worker runs reuse them.
   */
  private BatteryCheckerWorker injectBatteryCheckerWorkerMembers(BatteryCheckerWorker instance) {
    // Every get() here is on a scoped provider, so each worker run receives the same application,
    // bus, store and messenger as the rest of the graph.
    BatteryCheckerWorkerInjector.injectApplication(instance, applicationProvider.get());
    BatteryCheckerWorkerInjector.injectEventBus(instance, eventBusProvider.get());
    BatteryCheckerWorkerInjector.injectEventStore(instance, eventStoreProvider.get());
    BatteryCheckerWorkerInjector.injectMessenger(instance, messengerProvider.get());
    BatteryCheckerWorkerInjector.injectBatteryEventFactory(
        instance, batteryEventFactoryProvider.get());
    BatteryCheckerWorkerInjector.injectBatteryFilter(instance, intentFilterProvider.get());
    return instance;
  }

  /**
   * Passes the ClientSession through injectUploader and the EventBatchUploader through
   * injectNetworkClient. It also passes the messenger through injectConfig and the logger through
   * injectClock.
   */
  private EventBatchTransmitterWorker injectEventBatchTransmitterWorkerMembers(
      EventBatchTransmitterWorker instance) {
    EventBatchTransmitterWorkerInjector.injectApplication(instance, applicationProvider.get());
    EventBatchTransmitterWorkerInjector.injectSettings(instance, eventStoreProvider.get());
    EventBatchTransmitterWorkerInjector.injectUploader(instance, clientSessionProvider.get());
    EventBatchTransmitterWorkerInjector.injectNetworkClient(
        instance, eventBatchUploaderProvider.get());
    EventBatchTransmitterWorkerInjector.injectDatabase(instance, databaseManagerProvider.get());
    EventBatchTransmitterWorkerInjector.injectConfig(instance, messengerProvider.get());
    EventBatchTransmitterWorkerInjector.injectClock(instance, eventLoggerProvider.get());
    return instance;
  }

  /**
   * Receives the same scoped EventBatchUploader instance as the batch transmitter worker.
   */
  private InitialTransmitterWorker injectInitialTransmitterWorkerMembers(
      InitialTransmitterWorker instance) {
    InitialTransmitterWorkerInjector.injectSettings(instance, eventStoreProvider.get());
    InitialTransmitterWorkerInjector.injectNetworkClient(
        instance, eventBatchUploaderProvider.get());
    InitialTransmitterWorkerInjector.injectConfig(instance, messengerProvider.get());
    return instance;
  }

  /**
   * Needs only the EventStore and the Messenger, so injecting it does not build the uploader or
   * the database manager.
   */
  private TrackerCheckerWorker injectTrackerCheckerWorkerMembers(TrackerCheckerWorker instance) {
    TrackerCheckerWorkerInjector.injectSettings(instance, eventStoreProvider.get());
    TrackerCheckerWorkerInjector.injectConfig(instance, messengerProvider.get());
    return instance;
  }

  /**
   * Each public inject method forwards to its private helper and discards the returned instance,
   * which is the same object the caller passed in.
   */
  @Override
  public void injectBatteryCheckerWorker(BatteryCheckerWorker batteryCheckerWorker) {
    injectBatteryCheckerWorkerMembers(batteryCheckerWorker);
  }

  @Override
  public void injectActivityTransitionReceiver(ActivityTransitionReceiver activity_receiver) {
    injectActivityTransitionReceiverMembers(activity_receiver);
  }

  /**
   * Routes the ConnectivityCallback it receives into the connectivity callback injection.
   */
  @Override
  public void injectMotionSensorListener(ConnectivityCallback connectivity_callback) {
    injectConnectivityCallbackMembers(connectivity_callback);
  }

  @Override
  public void injectStateForegroundService(StateForegroundService state_service) {
    injectStateForegroundServiceMembers(state_service);
  }

  /**
   * The first call here triggers construction of TaskExecutor and, through it, the state machine
   * graph.
   */
  @Override
  public void injectSolvaRen(SolvaRen solvaRen) {
    injectSolvaRenMembers(solvaRen);
  }

  @Override
  public void injectInitialTransmitterWorker(InitialTransmitterWorker initialTransmitterWorker) {
    injectInitialTransmitterWorkerMembers(initialTransmitterWorker);
  }

  @Override
  public void injectBootAppUpdateReceiver(BootAppUpdateReceiver boot_receiver) {
    injectBootAppUpdateReceiverMembers(boot_receiver);
  }

  @Override
  public void injectEventBatchTransmitterWorker(
      EventBatchTransmitterWorker eventBatchTransmitterWorker) {
    injectEventBatchTransmitterWorkerMembers(eventBatchTransmitterWorker);
  }

  @Override
  public void injectLocationServiceReceiver(LocationServiceReceiver location_receiver) {
    injectLocationServiceReceiverMembers(location_receiver);
  }

  @Override
  public void injectTrackerCheckerWorker(TrackerCheckerWorker trackerCheckerWorker) {
    injectTrackerCheckerWorkerMembers(trackerCheckerWorker);
  }

  @Override
  public void injectGeofenceScannerReceiver(GeofenceScannerReceiver geofence_receiver) {
    injectGeofenceScannerReceiverMembers(geofence_receiver);
  }

  /**
   * App, location and services modules are required. The network, system services and pending
   * intent modules fall back to new default instances.
   */
  public static final class Builder {
    /**
     * Required, along with dataModule and sensorModule. build() throws if any of the three was
     * never set.
     */
    private AppModule coreModule;

    private LocationModule dataModule;

    private ServicesModule sensorModule;

    /**
     * Optional: build() falls back to a new NetworkModule when this is null.
     */
    private NetworkModule networkModule;

    private SystemServicesModule systemModule;

    /**
     * No setter assigns this field, so build() always supplies a new PendingIntentModule.
     */
    private PendingIntentModule taskModule;

    /**
     * Every setter rejects null through checkNotNull, which throws NullPointerException, and
     * returns this for chaining. A later call replaces an earlier module.
     */
    public Builder locationModule(LocationModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder servicesModule(ServicesModule sensorModule) {
      this.sensorModule = Preconditions.checkNotNull(sensorModule);
      return this;
    }

    public Builder appModule(AppModule coreModule) {
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }

    /**
     * storageModule fills networkModule, which later feeds NetworkClientFactory for the
     * TrackerApi.
     */
    public Builder storageModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * contextModule fills systemModule, the source of the system-service providers and of
     * LocationConfig.
     */
    public Builder contextModule(SystemServicesModule systemModule) {
      this.systemModule = Preconditions.checkNotNull(systemModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming the missing module class.
     * Defaults are written back into the builder's fields, so a second build() reuses those module
     * instances while still producing a new component with its own scoped objects.
     */
    public TrackerComponent build() {
      Preconditions.checkBuilderRequirement(coreModule, AppModule.class);
      Preconditions.checkBuilderRequirement(dataModule, LocationModule.class);
      Preconditions.checkBuilderRequirement(sensorModule, ServicesModule.class);
      if (networkModule == null) {
        networkModule = new NetworkModule();
      }
      if (systemModule == null) {
        systemModule = new SystemServicesModule();
      }
      if (taskModule == null) {
        taskModule = new PendingIntentModule();
      }
      return new DaggerTrackerComponent(
          coreModule, dataModule, sensorModule, networkModule, systemModule, taskModule);
    }

    /**
     * Private, so builder() is the only way to obtain a Builder.
     */
    private Builder() {}
  }
}
