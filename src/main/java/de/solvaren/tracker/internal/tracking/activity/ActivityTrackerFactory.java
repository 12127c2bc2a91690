/*
 * Creates ActivityTransitionTracker objects from ten providers. get resolves nine of them at call
 * time. It wraps the TrackingStateMachine provider in DoubleCheck.lazy, so the state machine is
 * built only when the tracker first asks for it, and that tracker then reuses it. create only
 * stores providers, and newActivityTracker passes resolved values straight to the constructor in
 * the same order. No tracker is cached here, so each get returns a new one.
 */
package de.solvaren.tracker.internal.tracking.activity;

import android.app.PendingIntent;

import com.google.android.gms.location.ActivityRecognitionClient;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.timer.TimerScheduler;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.control.TrackingStateMachine;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.core.data.sensors.SensorConfig;
import de.solvaren.tracker.persistence.factory.EventRepository;

import javax.inject.Provider;

public final class ActivityTrackerFactory implements Factory<ActivityTransitionTracker> {
	private final Provider<PendingIntent> intentProvider;

	/**
	 * This provider is never called directly in get; it reaches the tracker only inside a Lazy
	 * wrapper.
	 */
	private final Provider<TrackingStateMachine> sinkProvider;

	private final Provider<EventRepository> stateProvider;

	private final Provider<EventStore> settingsProvider;

	private final Provider<SensorConfig> trackerProvider;

	private final Provider<ActivityRecognitionClient> clientProvider;

	private final Provider<TimerScheduler> storageProvider;

	private final Provider<EventBus> busProvider;

	private final Provider<BatteryMonitor> geofenceProvider;

	private final Provider<ContextProvider> configProvider;

	public ActivityTrackerFactory(Provider<PendingIntent> intentProvider,
			Provider<TrackingStateMachine> sinkProvider, Provider<EventRepository> stateProvider,
			Provider<EventStore> settingsProvider, Provider<SensorConfig> trackerProvider,
			Provider<ActivityRecognitionClient> clientProvider,
			Provider<TimerScheduler> storageProvider, Provider<EventBus> busProvider,
			Provider<BatteryMonitor> geofenceProvider,
			Provider<ContextProvider> configProvider) {
		this.intentProvider = intentProvider;
		this.sinkProvider = sinkProvider;
		this.stateProvider = stateProvider;
		this.settingsProvider = settingsProvider;
		this.trackerProvider = trackerProvider;
		this.clientProvider = clientProvider;
		this.storageProvider = storageProvider;
		this.busProvider = busProvider;
		this.geofenceProvider = geofenceProvider;
		this.configProvider = configProvider;
	}

	@Override
	public ActivityTransitionTracker get() {
		// DoubleCheck.lazy keeps the first value the provider returns and guards that first call
		// with double-checked locking. Every later Lazy.get on this tracker then returns the same
		// TrackingStateMachine, even if the binding is unscoped.
		return newActivityTracker(
				intentProvider.get(), DoubleCheck.lazy(sinkProvider), stateProvider.get(), settingsProvider.get(), trackerProvider.get(), clientProvider.get(), storageProvider.get(), busProvider.get(), geofenceProvider.get(), configProvider.get());
	}

	/**
	 * Only stores the providers; none is invoked until get.
	 */
	public static ActivityTrackerFactory create(Provider<PendingIntent> intentProvider,
			Provider<TrackingStateMachine> sinkProvider,
			Provider<EventRepository> stateProvider, Provider<EventStore> settingsProvider,
			Provider<SensorConfig> trackerProvider,
			Provider<ActivityRecognitionClient> clientProvider,
			Provider<TimerScheduler> storageProvider, Provider<EventBus> busProvider,
			Provider<BatteryMonitor> geofenceProvider,
			Provider<ContextProvider> configProvider) {
		return new ActivityTrackerFactory(
				intentProvider, sinkProvider, stateProvider, settingsProvider, trackerProvider, clientProvider, storageProvider, busProvider, geofenceProvider, configProvider);
	}

	/**
	 * Takes a Lazy rather than a TrackingStateMachine, so a caller bypassing get must supply its
	 * own Lazy wrapper.
	 */
	public static ActivityTransitionTracker newActivityTracker(PendingIntent intent, Lazy<TrackingStateMachine> sink, EventRepository state, EventStore settings, SensorConfig tracker, ActivityRecognitionClient client, TimerScheduler storage, EventBus bus, BatteryMonitor geofence, ContextProvider config) {
		// All ten parameter types differ, so reordering arguments here fails to compile rather
		// than wiring the wrong object.
		return new ActivityTransitionTracker(intent, sink, state, settings, tracker, client, storage, bus, geofence, config);
	}
}
