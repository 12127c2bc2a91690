/*
 * Builds EventBatchTransmitterScheduler objects from a WorkManager and a BatteryMonitor. get
 * resolves both providers and calls newScheduler, which calls the constructor; create only stores
 * the providers. Nothing is cached, so every get yields a new scheduler sharing whatever
 * WorkManager and BatteryMonitor the providers return.
 */
package de.solvaren.tracker.internal.work;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;

import javax.inject.Provider;

public final class WorkerSchedulerFactory implements Factory<EventBatchTransmitterScheduler> {
	private final Provider<WorkManager> workManagerProvider;

	private final Provider<BatteryMonitor> settingsProvider;

	@Override
	public EventBatchTransmitterScheduler get() {
		// Both providers are read here at each call; constructing the factory does not call them.
		return newScheduler(workManagerProvider.get(), settingsProvider.get());
	}

	public static WorkerSchedulerFactory create(Provider<WorkManager> workManagerProvider,
			Provider<BatteryMonitor> settingsProvider) {
		return new WorkerSchedulerFactory(workManagerProvider, settingsProvider);
	}

	public static EventBatchTransmitterScheduler newScheduler(WorkManager workManager,
			BatteryMonitor settings) {
		// Needs no factory instance, so code already holding both values can build a scheduler
		// directly.
		return new EventBatchTransmitterScheduler(workManager, settings);
	}

	public WorkerSchedulerFactory(Provider<WorkManager> workManagerProvider,
      Provider<BatteryMonitor> settingsProvider) {
	  this.workManagerProvider = workManagerProvider;
	  this.settingsProvider = settingsProvider;
	}
}
