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
import de.solvaren.tracker.SolvaRen_MembersInjector;
import de.solvaren.tracker.Settings;
import de.solvaren.tracker.core.TaskExecutor;
import de.solvaren.tracker.core.TaskExecutorFactory;
import de.solvaren.tracker.core.common.config.TrackerConfig;
import de.solvaren.tracker.di.factories.SensorFilterFactory;
import de.solvaren.tracker.core.common.policy.TrackingPolicy;
import de.solvaren.tracker.core.common.preferences.Preferences;
import de.solvaren.tracker.core.common.settings.LocationOptions;
import de.solvaren.tracker.core.common.settings.TrackingOptions;
import de.solvaren.tracker.core.common.store.EventStore;
import de.solvaren.tracker.injection.system.TimeSource;
import de.solvaren.tracker.core.context.ContextProviderFactory;
import de.solvaren.tracker.core.data.GeofenceDataSource;
import de.solvaren.tracker.core.data.GeofenceRepository;
import de.solvaren.tracker.di.factories.ActivityRecognitionClientFactory;
import de.solvaren.tracker.core.di.module.ActivityTransitionPendingIntentFactory;
import de.solvaren.tracker.di.factories.AppModule;
import de.solvaren.tracker.di.factories.ApplicationFactory;
import de.solvaren.tracker.di.factories.ConnectivityManagerFactory;
import de.solvaren.tracker.di.factories.DatabaseBuilderFactory;
import de.solvaren.tracker.di.factories.DatabaseFactory;
import de.solvaren.tracker.internal.commons.identity.DeviceIdentityFactory;
import de.solvaren.tracker.core.di.module.EventStoreFactory;
import de.solvaren.tracker.core.di.module.FusedLocationProviderClientFactory;
import de.solvaren.tracker.core.di.module.GeofenceDataSourceFactory;
import de.solvaren.tracker.di.factories.GeofencePendingIntentFactory;
import de.solvaren.tracker.di.factories.GeofenceRepositoryFactory;
import de.solvaren.tracker.di.factories.GeofencingClientFactory;
import de.solvaren.tracker.core.di.module.GreenrobotBusFactory;
import de.solvaren.tracker.di.factories.IntentFilterFactory;
import de.solvaren.tracker.core.di.module.LocationConfigFactory;
import de.solvaren.tracker.di.factories.LocationManagerFactory;
import de.solvaren.tracker.di.factories.LocationModule;
import de.solvaren.tracker.core.di.module.LocationOptionsFactory;
import de.solvaren.tracker.di.factories.LocationServiceReceiverFactory;
import de.solvaren.tracker.di.factories.MotionDetectorFactory;
import de.solvaren.tracker.core.di.module.NetworkModule;
import de.solvaren.tracker.di.factories.NotificationManagerFactory;
import de.solvaren.tracker.di.factories.PackageManagerFactory;
import de.solvaren.tracker.di.factories.PendingIntentModule;
import de.solvaren.tracker.di.factories.PowerManagerFactory;
import de.solvaren.tracker.core.di.module.PreferencesFactory;
import de.solvaren.tracker.di.factories.SensorManagerFactory;
import de.solvaren.tracker.di.factories.ServicesModule;
import de.solvaren.tracker.di.factories.SettingsFactory;
import de.solvaren.tracker.core.di.module.StorageModule;
import de.solvaren.tracker.injection.system.TimeSourceFactory;
import de.solvaren.tracker.core.di.module.TrackerApiFactory;
import de.solvaren.tracker.core.di.module.TrackerConfigFactory;
import de.solvaren.tracker.core.di.module.TrackingOptionsFactory;
import de.solvaren.tracker.core.di.module.TrackingPolicyFactory;
import de.solvaren.tracker.core.di.module.WorkManagerFactory;
import de.solvaren.tracker.core.event.EventBus;
import de.solvaren.tracker.di.factories.EventBusFactory;
import de.solvaren.tracker.serialization.EventSerializer;
import de.solvaren.tracker.core.event.EventSerializerFactory;
import de.solvaren.tracker.timer.TimerScheduler;
import de.solvaren.tracker.core.event.timer.TimerSchedulerFactory;
import de.solvaren.tracker.factory.EventLogger;
import de.solvaren.tracker.factory.TrackerFactory;
import de.solvaren.tracker.core.monitoring.battery.BatteryMonitor;
import de.solvaren.tracker.core.monitoring.battery.BatteryMonitorFactory;
import de.solvaren.tracker.connectivity.ConnectivityCallback;
import de.solvaren.tracker.core.monitoring.connectivity.ConnectivityCallbackInjector;
import de.solvaren.tracker.connectivity.ConnectivityMonitor;
import de.solvaren.tracker.connectivity.ConnectivityMonitorFactory;
import de.solvaren.tracker.location.LocationTracker;
import de.solvaren.tracker.location.LocationTrackerFactory;
import de.solvaren.tracker.core.monitoring.motion.MotionDetector;
import de.solvaren.tracker.core.monitoring.motion.SensorRecorder;
import de.solvaren.tracker.core.monitoring.motion.SensorRecorderFactory;
import de.solvaren.tracker.core.notification.StatusNotificationBuilder;
import de.solvaren.tracker.core.notification.StatusNotificationBuilderFactory;
import de.solvaren.tracker.persistence.factory.EventRepository;
import de.solvaren.tracker.core.persistence.repository.EventRepositoryFactory;
import de.solvaren.tracker.core.system.BatteryInfo;
import de.solvaren.tracker.core.system.BatteryInfoFactory;
import de.solvaren.tracker.core.system.ConnectivityState;
import de.solvaren.tracker.core.system.ConnectivityStateFactory;
import de.solvaren.tracker.core.system.DatabaseCallback;
import de.solvaren.tracker.core.system.DatabaseCallbackFactory;
import de.solvaren.tracker.injection.system.LocationConfig;
import de.solvaren.tracker.injection.system.LocationReceiverController;
import de.solvaren.tracker.injection.system.LocationReceiverFactory;
import de.solvaren.tracker.injection.system.LocationServiceManager;
import de.solvaren.tracker.core.system.LocationServiceManagerFactory;
import de.solvaren.tracker.injection.system.NotificationSink;
import de.solvaren.tracker.core.system.NotificationSinkFactory;
import de.solvaren.tracker.core.system.PermissionChecker;
import de.solvaren.tracker.core.system.PermissionCheckerFactory;
import de.solvaren.tracker.core.system.PowerController;
import de.solvaren.tracker.injection.system.PowerControllerFactory;
import de.solvaren.tracker.core.system.SdkVersion;
import de.solvaren.tracker.core.system.SdkVersionFactory;
import de.solvaren.tracker.core.tracking.TrackingController;
import de.solvaren.tracker.core.tracking.TrackingControllerFactory;
import de.solvaren.tracker.control.TrackingStateMachine;
import de.solvaren.tracker.core.tracking.TrackingStateMachineFactory;
import de.solvaren.tracker.internal.commons.identity.DeviceIdentity;
import de.solvaren.tracker.internal.commons.identity.Identifier;
import de.solvaren.tracker.internal.commons.identity.IdentifierFactory;
import de.solvaren.tracker.internal.commons.identity.IdentityStorage;
import de.solvaren.tracker.internal.commons.identity.IdentityStorageFactory;
import de.solvaren.tracker.internal.network.EventBatchUploader;
import de.solvaren.tracker.internal.network.EventBatchUploaderFactory;
import de.solvaren.tracker.internal.network.TrackerApi;
import de.solvaren.tracker.internal.persistence.database.Database;
import de.solvaren.tracker.internal.persistence.database.DatabaseManager;
import de.solvaren.tracker.internal.receivers.BootAppUpdateReceiver;
import de.solvaren.tracker.internal.receivers.BootAppUpdateReceiverInjector;
import de.solvaren.tracker.internal.receivers.LocationServiceReceiver;
import de.solvaren.tracker.internal.receivers.LocationServiceReceiverInjector;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
import de.solvaren.tracker.internal.services.state.StateForegroundServiceInjector;
import de.solvaren.tracker.internal.services.state.StateServiceController;
import de.solvaren.tracker.internal.services.state.StateServiceControllerFactory;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionHandler;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionHandlerFactory;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiverInjector;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionTracker;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionTrackerFactory;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceMonitor;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceMonitorFactory;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScanner;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerFactory;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiverInjector;
import de.solvaren.tracker.internal.work.BatteryCheckerScheduler;
import de.solvaren.tracker.internal.work.BatteryCheckerSchedulerFactory;
import de.solvaren.tracker.internal.work.BatteryCheckerWorker;
import de.solvaren.tracker.internal.work.BatteryCheckerWorkerInjector;
import de.solvaren.tracker.internal.work.EventBatchTransmitterScheduler;
import de.solvaren.tracker.internal.work.EventBatchTransmitterSchedulerFactory;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorkerInjector;
import de.solvaren.tracker.internal.work.InitialTransmitterScheduler;
import de.solvaren.tracker.internal.work.InitialTransmitterSchedulerFactory;
import de.solvaren.tracker.internal.work.InitialTransmitterWorker;
import de.solvaren.tracker.internal.work.InitialTransmitterWorkerInjector;
import de.solvaren.tracker.internal.work.TrackerCheckerScheduler;
import de.solvaren.tracker.internal.work.TrackerCheckerSchedulerFactory;
import de.solvaren.tracker.internal.work.TrackerCheckerWorker;
import de.solvaren.tracker.internal.work.TrackerCheckerWorkerInjector;

import javax.inject.Provider;

/**
 * Object graph for the tracker. The constructor runs initialize(), which assigns every provider
 * field exactly once, so the inject methods below always see a complete graph. A provider wrapped
 * in DoubleCheck builds its instance on the first get() and keeps one per component. If get()
 * races across threads it still constructs at most once. A second component from another build()
 * gets its own instances.
 */
public final class DaggerTrackerComponent implements TrackerComponent {
  private Provider<Application> applicationProvider;

  private Provider<WorkManager> workManagerProvider;

  private Provider<Preferences> preferencesProvider;

  private Provider<BatteryCheckerScheduler> batteryCheckerSchedulerProvider;

  private Provider<InitialTransmitterScheduler> initialTransmitterSchedulerProvider;

  private Provider<NotificationManager> notificationManagerProvider;

  private Provider<SdkVersion> sdkVersionProvider;

  private Provider<NotificationSink> notificationSinkProvider;

  private Provider<LocationManager> locationManagerProvider;

  private Provider<LocationConfig> locationConfigProvider;

  private Provider<LocationServiceManager> locationServiceManagerProvider;

  private Provider<PermissionChecker> permissionCheckerProvider;

  private Provider<LocationServiceReceiver> locationServiceReceiverProvider;

  private Provider<LocationReceiverController> locationReceiverControllerProvider;

  private Provider<TrackingStateMachine> trackingStateMachineProvider;

  private Provider<Settings> settingsProvider;

  private Provider<PowerManager> powerManagerProvider;

  private Provider<PowerController> powerControllerProvider;

  private Provider<StatusNotificationBuilder> statusNotificationBuilderProvider;

  private Provider<StateServiceController> stateServiceControllerProvider;

  /**
   * Two fields hold Provider<PendingIntent>. This one is scoped; geofencePendingIntentProvider is
   * not.
   */
  private Provider<PendingIntent> activityTransitionPendingIntentProvider;

  private Provider<RoomDatabase.Builder<Database>> databaseBuilderProvider;

  private Provider<GeofenceRepository> geofenceRepositoryProvider;

  private Provider<GeofenceDataSource> geofenceDataSourceProvider;

  private Provider<DatabaseCallback> databaseCallbackProvider;

  private Provider<DatabaseManager> databaseManagerProvider;

  private Provider<TimeSource> timeSourceProvider;

  private Provider<TrackerConfig> trackerConfigProvider;

  private Provider<EventRepository> eventRepositoryProvider;

  private Provider<EventStore> eventStoreProvider;

  private Provider<TrackingOptions> trackingOptionsProvider;

  private Provider<ActivityRecognitionClient> activityRecognitionClientProvider;

  private Provider<TimerScheduler> timerSchedulerProvider;

  /**
   * Only eventBusProvider consumes this. Every other binding takes the EventBus wrapper instead.
   */
  private Provider<org.greenrobot.eventbus.EventBus> greenrobotEventBusProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<ActivityTransitionTracker> activityTransitionTrackerProvider;

  private Provider<ConnectivityManager> connectivityManagerProvider;

  private Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private Provider<SensorManager> sensorManagerProvider;

  private Provider<MotionDetector> motionDetectorProvider;

  private Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider;

  private Provider<LocationOptions> locationOptionsProvider;

  private Provider<LocationTracker> locationTrackerProvider;

  private Provider<PendingIntent> geofencePendingIntentProvider;

  private Provider<GeofencingClient> geofencingClientProvider;

  private Provider<EventLogger> eventLoggerProvider;

  private Provider<GeofenceMonitor> geofenceMonitorProvider;

  private Provider<SensorRecorder> sensorRecorderProvider;

  private Provider<TrackerCheckerScheduler> trackerCheckerSchedulerProvider;

  private Provider<EventBatchTransmitterScheduler> eventBatchTransmitterSchedulerProvider;

  private Provider<TrackingController> trackingControllerProvider;

  private Provider<TrackingPolicy> trackingPolicyProvider;

  private Provider<PackageManager> packageManagerProvider;

  private Provider<IdentityStorage> identityStorageProvider;

  private Provider<DeviceIdentity> deviceIdentityProvider;

  private Provider<Identifier> identifierProvider;

  private Provider<TaskExecutor> taskExecutorProvider;

  private Provider<GeofenceScanner> geofenceScannerProvider;

  private Provider<ConnectivityState> connectivityStateProvider;

  private Provider<TrackerApi> trackerApiProvider;

  private Provider<EventSerializer> eventSerializerProvider;

  private Provider<EventBatchUploader> eventBatchUploaderProvider;

  private Provider<BatteryInfo> batteryInfoProvider;

  private Provider<BatteryMonitor> batteryMonitorProvider;

  private Provider<IntentFilter> intentFilterProvider;

  private Provider<ActivityTransitionHandler> activityTransitionHandlerProvider;

  /**
   * Parameters arrive from Builder.build(), which substitutes defaults for the three optional
   * modules, so none is null here.
   */
  private DaggerTrackerComponent(
      AppModule coreModuleParam,
      LocationModule dataModuleParam,
      ServicesModule sensorModuleParam,
      StorageModule storageModuleParam,
      NetworkModule networkModuleParam,
      PendingIntentModule taskModuleParam) {
    initialize(
        coreModuleParam,
        dataModuleParam,
        sensorModuleParam,
        storageModuleParam,
        networkModuleParam,
        taskModuleParam);
  }

  /**
   * The Builder constructor is private, so this is the only way to obtain one.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each factory captures the current value of the provider fields it is
   * given. A provider must therefore be assigned above every line that passes it on, or that
   * factory holds null. The one forward reference, trackingStateMachineProvider, goes through a
   * DelegateFactory for this reason.
   */
  private void initialize(
      AppModule coreModuleParam,
      LocationModule dataModuleParam,
      ServicesModule sensorModuleParam,
      StorageModule storageModuleParam,
      NetworkModule networkModuleParam,
      PendingIntentModule taskModuleParam) {
    this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(coreModuleParam));
    // This single WorkManager is shared by the battery checker, initial transmitter, tracker
    // checker and event batch transmitter schedulers below.
    this.workManagerProvider =
        DoubleCheck.provider(WorkManagerFactory.create(coreModuleParam, applicationProvider));
    this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(coreModuleParam));
    this.batteryCheckerSchedulerProvider =
        DoubleCheck.provider(
            BatteryCheckerSchedulerFactory.create(workManagerProvider, preferencesProvider));
    this.initialTransmitterSchedulerProvider =
        DoubleCheck.provider(InitialTransmitterSchedulerFactory.create(workManagerProvider));
    this.notificationManagerProvider =
        DoubleCheck.provider(
            NotificationManagerFactory.create(networkModuleParam, applicationProvider));
    // SdkVersion takes no module but is still scoped. The notification sink, permission checker,
    // receiver controller, API and battery info all read the same instance.
    this.sdkVersionProvider = DoubleCheck.provider(SdkVersionFactory.create());
    this.notificationSinkProvider =
        DoubleCheck.provider(
            NotificationSinkFactory.create(notificationManagerProvider, sdkVersionProvider));
    this.locationManagerProvider =
        DoubleCheck.provider(
            LocationManagerFactory.create(networkModuleParam, applicationProvider));
    this.locationConfigProvider =
        DoubleCheck.provider(LocationConfigFactory.create(networkModuleParam));
    this.locationServiceManagerProvider =
        DoubleCheck.provider(
            LocationServiceManagerFactory.create(locationManagerProvider, locationConfigProvider));
    this.permissionCheckerProvider =
        DoubleCheck.provider(
            PermissionCheckerFactory.create(applicationProvider, sdkVersionProvider));
    this.locationServiceReceiverProvider =
        DoubleCheck.provider(LocationServiceReceiverFactory.create(dataModuleParam));
    this.locationReceiverControllerProvider =
        DoubleCheck.provider(
            LocationReceiverFactory.create(
                applicationProvider, sdkVersionProvider, locationServiceReceiverProvider));
    // Filled in further down; breaks the dependency cycle around the state machine.
    this.trackingStateMachineProvider = new DelegateFactory<>();
    this.settingsProvider = DoubleCheck.provider(SettingsFactory.create(sensorModuleParam));
    this.powerManagerProvider =
        DoubleCheck.provider(PowerManagerFactory.create(networkModuleParam, applicationProvider));
    // This provider has no DoubleCheck, so every get() goes back to the factory. The same holds
    // for statusNotificationBuilderProvider, timerSchedulerProvider and
    // geofencePendingIntentProvider.
    this.powerControllerProvider = PowerControllerFactory.create(powerManagerProvider);
    // This provider is unscoped but only feeds the scoped StateServiceController. How many
    // builders exist therefore depends on how often that controller calls get().
    this.statusNotificationBuilderProvider =
        StatusNotificationBuilderFactory.create(
            applicationProvider, settingsProvider, powerControllerProvider);
    this.stateServiceControllerProvider =
        DoubleCheck.provider(
            StateServiceControllerFactory.create(
                applicationProvider, statusNotificationBuilderProvider));
    this.activityTransitionPendingIntentProvider =
        DoubleCheck.provider(
            ActivityTransitionPendingIntentFactory.create(taskModuleParam, applicationProvider));
    this.databaseBuilderProvider =
        DoubleCheck.provider(DatabaseBuilderFactory.create(coreModuleParam, applicationProvider));
    this.geofenceRepositoryProvider =
        DoubleCheck.provider(
            GeofenceRepositoryFactory.create(coreModuleParam, applicationProvider));
    this.geofenceDataSourceProvider =
        DoubleCheck.provider(GeofenceDataSourceFactory.create(coreModuleParam));
    this.databaseCallbackProvider =
        DoubleCheck.provider(
            DatabaseCallbackFactory.create(
                preferencesProvider, geofenceRepositoryProvider, geofenceDataSourceProvider));
    // The database manager needs the builder and the callback, and the callback needs the
    // preferences and geofence providers. All of these must be assigned above this line.
    this.databaseManagerProvider =
        DoubleCheck.provider(
            DatabaseFactory.create(
                coreModuleParam,
                applicationProvider,
                databaseBuilderProvider,
                databaseCallbackProvider));
    this.timeSourceProvider = DoubleCheck.provider(TimeSourceFactory.create(coreModuleParam));
    this.trackerConfigProvider =
        DoubleCheck.provider(TrackerConfigFactory.create(dataModuleParam));
    // Most trackers, monitors and schedulers below take this repository, so it has to stay ahead
    // of them.
    this.eventRepositoryProvider =
        DoubleCheck.provider(
            EventRepositoryFactory.create(
                databaseManagerProvider, timeSourceProvider, trackerConfigProvider));
    // The options providers on the next lines and below are built from this store, so it must be
    // assigned first.
    this.eventStoreProvider = DoubleCheck.provider(EventStoreFactory.create(dataModuleParam));
    this.trackingOptionsProvider =
        DoubleCheck.provider(TrackingOptionsFactory.create(sensorModuleParam, eventStoreProvider));
    this.activityRecognitionClientProvider =
        DoubleCheck.provider(
            ActivityRecognitionClientFactory.create(sensorModuleParam, applicationProvider));
    // Each ContextProviderFactory.create() in this method is a separate provider passed without
    // DoubleCheck. Whether consumers share one context provider depends on that factory.
    this.timerSchedulerProvider = TimerSchedulerFactory.create(ContextProviderFactory.create());
    this.greenrobotEventBusProvider =
        DoubleCheck.provider(GreenrobotBusFactory.create(coreModuleParam));
    this.eventBusProvider =
        DoubleCheck.provider(EventBusFactory.create(greenrobotEventBusProvider));
    // This tracker receives trackingStateMachineProvider while it is still an empty
    // DelegateFactory. The state machine needs the controller, and the controller needs this
    // tracker. The delegate lets this provider be passed on before the state machine's own
    // provider exists.
    this.activityTransitionTrackerProvider =
        DoubleCheck.provider(
            ActivityTransitionTrackerFactory.create(
                activityTransitionPendingIntentProvider,
                trackingStateMachineProvider,
                eventRepositoryProvider,
                eventStoreProvider,
                trackingOptionsProvider,
                activityRecognitionClientProvider,
                timerSchedulerProvider,
                eventBusProvider,
                preferencesProvider,
                ContextProviderFactory.create()));
    this.connectivityManagerProvider =
        DoubleCheck.provider(
            ConnectivityManagerFactory.create(networkModuleParam, applicationProvider));
    this.connectivityMonitorProvider =
        DoubleCheck.provider(
            ConnectivityMonitorFactory.create(
                eventRepositoryProvider,
                connectivityManagerProvider,
                eventBusProvider,
                preferencesProvider,
                ContextProviderFactory.create()));
    this.sensorManagerProvider =
        DoubleCheck.provider(SensorManagerFactory.create(networkModuleParam, applicationProvider));
    this.motionDetectorProvider =
        DoubleCheck.provider(
            MotionDetectorFactory.create(
                sensorModuleParam,
                sensorManagerProvider,
                SensorFilterFactory.create(),
                eventRepositoryProvider,
                eventStoreProvider,
                ContextProviderFactory.create()));
    this.fusedLocationProviderClientProvider =
        DoubleCheck.provider(
            FusedLocationProviderClientFactory.create(sensorModuleParam, applicationProvider));
    this.locationOptionsProvider =
        DoubleCheck.provider(LocationOptionsFactory.create(sensorModuleParam, eventStoreProvider));
    // The location tracker also takes the still-unset state machine delegate. The geofence monitor
    // below depends on this tracker, so this assignment must come first.
    this.locationTrackerProvider =
        DoubleCheck.provider(
            LocationTrackerFactory.create(
                eventRepositoryProvider,
                locationServiceManagerProvider,
                permissionCheckerProvider,
                fusedLocationProviderClientProvider,
                trackingStateMachineProvider,
                eventStoreProvider,
                locationOptionsProvider,
                preferencesProvider,
                eventBusProvider,
                ContextProviderFactory.create()));
    // Unlike the activity transition intent, this one is unscoped, so each get() asks the factory
    // again.
    this.geofencePendingIntentProvider =
        GeofencePendingIntentFactory.create(taskModuleParam, applicationProvider);
    this.geofencingClientProvider =
        DoubleCheck.provider(GeofencingClientFactory.create(sensorModuleParam, applicationProvider));
    // TrackerFactory builds a fresh logger per get(); DoubleCheck turns that into one logger per
    // component. The geofence monitor, controller, state machine, uploader, and the injected
    // receivers and workers all share it.
    this.eventLoggerProvider =
        DoubleCheck.provider(
            TrackerFactory.create(
                eventRepositoryProvider, eventStoreProvider, ContextProviderFactory.create()));
    this.geofenceMonitorProvider =
        DoubleCheck.provider(
            GeofenceMonitorFactory.create(
                geofencePendingIntentProvider,
                eventRepositoryProvider,
                eventStoreProvider,
                geofencingClientProvider,
                locationTrackerProvider,
                permissionCheckerProvider,
                eventBusProvider,
                trackingOptionsProvider,
                eventLoggerProvider,
                ContextProviderFactory.create()));
    this.sensorRecorderProvider =
        DoubleCheck.provider(
            SensorRecorderFactory.create(
                sensorManagerProvider, eventStoreProvider, trackingOptionsProvider));
    this.trackerCheckerSchedulerProvider =
        DoubleCheck.provider(
            TrackerCheckerSchedulerFactory.create(workManagerProvider, preferencesProvider));
    this.eventBatchTransmitterSchedulerProvider =
        DoubleCheck.provider(
            EventBatchTransmitterSchedulerFactory.create(
                workManagerProvider,
                preferencesProvider,
                eventRepositoryProvider,
                eventBusProvider,
                ContextProviderFactory.create()));
    // The controller takes every tracker and scheduler built above, plus the state machine
    // delegate. It must be assigned before setDelegate, because the state machine factory receives
    // it.
    this.trackingControllerProvider =
        DoubleCheck.provider(
            TrackingControllerFactory.create(
                trackingStateMachineProvider,
                stateServiceControllerProvider,
                activityTransitionTrackerProvider,
                connectivityMonitorProvider,
                motionDetectorProvider,
                locationTrackerProvider,
                geofenceMonitorProvider,
                sensorRecorderProvider,
                batteryCheckerSchedulerProvider,
                trackerCheckerSchedulerProvider,
                eventBatchTransmitterSchedulerProvider,
                trackingOptionsProvider,
                locationOptionsProvider,
                eventStoreProvider,
                eventLoggerProvider));
    // The tracking policy is used only by the state machine, so it only has to precede
    // setDelegate.
    this.trackingPolicyProvider =
        DoubleCheck.provider(TrackingPolicyFactory.create(sensorModuleParam));
    // This call closes the cycle. It must run after trackingControllerProvider and
    // trackingPolicyProvider are assigned, and before any get() on trackingStateMachineProvider,
    // since a get() on an unset DelegateFactory throws. DelegateFactory also rejects a second
    // setDelegate. The delegate is scoped, so every holder of the DelegateFactory sees one state
    // machine.
    DelegateFactory.setDelegate(
        trackingStateMachineProvider,
        DoubleCheck.provider(
            TrackingStateMachineFactory.create(
                trackingControllerProvider,
                trackingPolicyProvider,
                eventStoreProvider,
                eventRepositoryProvider,
                settingsProvider,
                preferencesProvider,
                trackerConfigProvider,
                eventBusProvider,
                eventLoggerProvider,
                ContextProviderFactory.create())));
    // Nothing from here down feeds the state machine cycle. Among these lines, only their order
    // relative to each other matters.
    this.packageManagerProvider =
        DoubleCheck.provider(
            PackageManagerFactory.create(networkModuleParam, applicationProvider));
    this.identityStorageProvider =
        DoubleCheck.provider(IdentityStorageFactory.create(preferencesProvider));
    // Both the device identity and the identifier read identityStorageProvider, so it is assigned
    // just before them.
    this.deviceIdentityProvider =
        DoubleCheck.provider(
            DeviceIdentityFactory.create(
                coreModuleParam,
                applicationProvider,
                packageManagerProvider,
                preferencesProvider,
                identityStorageProvider));
    this.identifierProvider =
        DoubleCheck.provider(
            IdentifierFactory.create(
                timeSourceProvider,
                deviceIdentityProvider,
                identityStorageProvider,
                preferencesProvider));
    // SolvaRen receives this executor through injectSolvaRen. Its state machine delegate is
    // already set by this point, so the executor resolves it normally.
    this.taskExecutorProvider =
        DoubleCheck.provider(
            TaskExecutorFactory.create(
                batteryCheckerSchedulerProvider,
                initialTransmitterSchedulerProvider,
                notificationSinkProvider,
                locationServiceManagerProvider,
                permissionCheckerProvider,
                locationReceiverControllerProvider,
                trackingStateMachineProvider,
                databaseManagerProvider,
                eventBusProvider,
                identifierProvider,
                preferencesProvider,
                ContextProviderFactory.create()));
    this.geofenceScannerProvider = DoubleCheck.provider(GeofenceScannerFactory.create());
    this.connectivityStateProvider =
        DoubleCheck.provider(ConnectivityStateFactory.create(connectivityManagerProvider));
    this.trackerApiProvider =
        DoubleCheck.provider(TrackerApiFactory.create(storageModuleParam, sdkVersionProvider));
    this.eventSerializerProvider = DoubleCheck.provider(EventSerializerFactory.create());
    // The uploader shares the event repository, logger, identifier and identity storage instances
    // with the rest of the graph. It reaches both the batch and the initial transmitter workers
    // through member injection.
    this.eventBatchUploaderProvider =
        DoubleCheck.provider(
            EventBatchUploaderFactory.create(
                trackerApiProvider,
                eventRepositoryProvider,
                timeSourceProvider,
                connectivityStateProvider,
                eventSerializerProvider,
                identifierProvider,
                identityStorageProvider,
                eventBusProvider,
                trackerConfigProvider,
                eventLoggerProvider));
    this.batteryInfoProvider =
        DoubleCheck.provider(
            BatteryInfoFactory.create(
                applicationProvider, powerManagerProvider, sdkVersionProvider));
    this.batteryMonitorProvider =
        DoubleCheck.provider(BatteryMonitorFactory.create(batteryInfoProvider));
    this.intentFilterProvider =
        DoubleCheck.provider(IntentFilterFactory.create(taskModuleParam));
    // The transition handler factory takes no arguments, but it is scoped so every injected
    // ActivityTransitionReceiver gets the same handler.
    this.activityTransitionHandlerProvider =
        DoubleCheck.provider(ActivityTransitionHandlerFactory.create());
  }

  /**
   * The member injectors below call get() on each provider when they run. The first use of a
   * scoped dependency constructs it there, on the calling thread.
   */
  private SolvaRen injectSolvaRenMembers(SolvaRen instance) {
    SolvaRen_MembersInjector.injectExecutor(instance, taskExecutorProvider.get());
    return instance;
  }

  private ConnectivityCallback injectConnectivityCallbackMembers(ConnectivityCallback instance) {
    ConnectivityCallbackInjector.injectConnectivityState(instance, connectivityStateProvider.get());
    ConnectivityCallbackInjector.injectEventBus(instance, eventBusProvider.get());
    ConnectivityCallbackInjector.injectEventStore(instance, eventStoreProvider.get());
    return instance;
  }

  /**
   * The boot receiver and the location service receiver resolve the state machine through the
   * delegate. This works because the constructor has already run setDelegate.
   */
  private BootAppUpdateReceiver injectBootAppUpdateReceiver(BootAppUpdateReceiver instance) {
    BootAppUpdateReceiverInjector.injectTrackingStateMachine(
        instance, trackingStateMachineProvider.get());
    return instance;
  }

  private LocationServiceReceiver injectLocationServiceReceiverMembers(
      LocationServiceReceiver instance) {
    LocationServiceReceiverInjector.injectLocationServiceManager(
        instance, locationServiceManagerProvider.get());
    LocationServiceReceiverInjector.injectTrackingStateMachine(
        instance, trackingStateMachineProvider.get());
    return instance;
  }

  private StateForegroundService injectStateForegroundService(StateForegroundService instance) {
    StateForegroundServiceInjector.injectNotificationSink(instance, notificationSinkProvider.get());
    StateForegroundServiceInjector.injectEventStore(instance, eventStoreProvider.get());
    return instance;
  }

  private ActivityTransitionReceiver injectActivityTransitionReceiver(
      ActivityTransitionReceiver instance) {
    ActivityTransitionReceiverInjector.injectActivityTransitionHandler(
        instance, activityTransitionHandlerProvider.get());
    ActivityTransitionReceiverInjector.injectEventBus(instance, eventBusProvider.get());
    return instance;
  }

  private GeofenceScannerReceiver injectGeofenceScannerReceiver(GeofenceScannerReceiver instance) {
    GeofenceScannerReceiverInjector.injectGeofenceScanner(instance, geofenceScannerProvider.get());
    GeofenceScannerReceiverInjector.injectEventBus(instance, eventBusProvider.get());
    GeofenceScannerReceiverInjector.injectEventStore(instance, eventStoreProvider.get());
    GeofenceScannerReceiverInjector.injectEventLogger(instance, eventLoggerProvider.get());
    return instance;
  }

  /**
   * The battery monitor and intent filter are used only by this worker. They are scoped, so
   * repeated worker runs reuse them.
   */
  private BatteryCheckerWorker injectBatteryCheckerWorkerMembers(BatteryCheckerWorker instance) {
    BatteryCheckerWorkerInjector.injectApplication(instance, applicationProvider.get());
    BatteryCheckerWorkerInjector.injectEventBus(instance, eventBusProvider.get());
    BatteryCheckerWorkerInjector.injectEventStore(instance, eventStoreProvider.get());
    BatteryCheckerWorkerInjector.injectTrackerConfig(instance, trackerConfigProvider.get());
    BatteryCheckerWorkerInjector.injectBatteryMonitor(instance, batteryMonitorProvider.get());
    BatteryCheckerWorkerInjector.injectIntentFilter(instance, intentFilterProvider.get());
    return instance;
  }

  /**
   * The event batch transmitter worker and the initial transmitter worker receive the same scoped
   * EventBatchUploader.
   */
  private EventBatchTransmitterWorker injectEventBatchTransmitterWorkerMembers(
      EventBatchTransmitterWorker instance) {
    EventBatchTransmitterWorkerInjector.injectApplication(instance, applicationProvider.get());
    EventBatchTransmitterWorkerInjector.injectEventStore(instance, eventStoreProvider.get());
    EventBatchTransmitterWorkerInjector.injectConnectivityState(
        instance, connectivityStateProvider.get());
    EventBatchTransmitterWorkerInjector.injectEventBatchUploader(
        instance, eventBatchUploaderProvider.get());
    EventBatchTransmitterWorkerInjector.injectDatabaseManager(
        instance, databaseManagerProvider.get());
    EventBatchTransmitterWorkerInjector.injectTrackerConfig(instance, trackerConfigProvider.get());
    EventBatchTransmitterWorkerInjector.injectEventLogger(instance, eventLoggerProvider.get());
    return instance;
  }

  private InitialTransmitterWorker injectInitialTransmitterWorkerMembers(
      InitialTransmitterWorker instance) {
    InitialTransmitterWorkerInjector.injectEventStore(instance, eventStoreProvider.get());
    InitialTransmitterWorkerInjector.injectEventBatchUploader(
        instance, eventBatchUploaderProvider.get());
    InitialTransmitterWorkerInjector.injectTrackerConfig(instance, trackerConfigProvider.get());
    return instance;
  }

  private TrackerCheckerWorker injectTrackerCheckerWorkerMembers(TrackerCheckerWorker instance) {
    TrackerCheckerWorkerInjector.injectEventStore(instance, eventStoreProvider.get());
    TrackerCheckerWorkerInjector.injectTrackerConfig(instance, trackerConfigProvider.get());
    return instance;
  }

  /**
   * The public inject methods only delegate and discard the returned instance. The caller's object
   * is filled in place.
   */
  @Override
  public void injectBatteryCheckerWorker(BatteryCheckerWorker batteryCheckerWorker) {
    injectBatteryCheckerWorkerMembers(batteryCheckerWorker);
  }

  @Override
  public void injectActivityReceiver(ActivityTransitionReceiver activity_receiver) {
    injectActivityTransitionReceiver(activity_receiver);
  }

  @Override
  public void injectConnectivityCallback(ConnectivityCallback connectivity_callback) {
    injectConnectivityCallbackMembers(connectivity_callback);
  }

  @Override
  public void injectStateService(StateForegroundService state_service) {
    injectStateForegroundService(state_service);
  }

  @Override
  public void injectSolvaRen(SolvaRen solvaRen) {
    injectSolvaRenMembers(solvaRen);
  }

  @Override
  public void injectInitialTransmitterWorker(InitialTransmitterWorker initialTransmitterWorker) {
    injectInitialTransmitterWorkerMembers(initialTransmitterWorker);
  }

  @Override
  public void injectBootReceiver(BootAppUpdateReceiver boot_receiver) {
    injectBootAppUpdateReceiver(boot_receiver);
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
  public void injectGeofenceReceiver(GeofenceScannerReceiver geofence_receiver) {
    injectGeofenceScannerReceiver(geofence_receiver);
  }

  /**
   * Core, data and sensor modules are required. Storage, network and task modules fall back to new
   * default instances.
   */
  public static final class Builder {
    private AppModule coreModule;

    private LocationModule dataModule;

    private ServicesModule sensorModule;

    private StorageModule storageModule;

    private NetworkModule networkModule;

    private PendingIntentModule taskModule;

    /**
     * Each setter rejects null at once through checkNotNull, rather than waiting for build().
     */
    public Builder setDataModule(LocationModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder setSensorModule(ServicesModule sensorModule) {
      this.sensorModule = Preconditions.checkNotNull(sensorModule);
      return this;
    }

    public Builder setCoreModule(AppModule coreModule) {
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }

    public Builder setStorageModule(StorageModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    public Builder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * A missing required module fails here with an IllegalStateException naming its class.
     */
    public TrackerComponent build() {
      Preconditions.checkBuilderRequirement(coreModule, AppModule.class);
      Preconditions.checkBuilderRequirement(dataModule, LocationModule.class);
      Preconditions.checkBuilderRequirement(sensorModule, ServicesModule.class);
      // Defaults are written back into the builder fields. A second build() therefore reuses these
      // module instances while still creating a new component.
      if (storageModule == null) {
        storageModule = new StorageModule();
      }
      if (networkModule == null) {
        networkModule = new NetworkModule();
      }
      // There is no setter for taskModule, so the first build() always takes this branch.
      if (taskModule == null) {
        taskModule = new PendingIntentModule();
      }
      return new DaggerTrackerComponent(
          coreModule, dataModule, sensorModule, storageModule, networkModule, taskModule);
    }

    private Builder() {}
  }
}
