/*
 * Creates TrackerCheckerScheduler objects from a WorkManager provider and a BatteryMonitor
 * provider. get resolves both and calls newTrackerCheckerScheduler, which calls the constructor;
 * create only stores providers. Each get builds a new scheduler, so any single-instance behaviour
 * from the scheduler's @Singleton comes from how the component wraps this factory.
 */
package de.solvaren.tracker.internal.work;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;

import javax.inject.Provider;

public final class TrackerCheckerSchedulerFactory implements Factory<TrackerCheckerScheduler> {
	private final Provider<WorkManager> workManagerProvider;

	private final Provider<BatteryMonitor> settingsProvider;

	public TrackerCheckerSchedulerFactory(Provider<WorkManager> workManagerProvider,
			Provider<BatteryMonitor> settingsProvider) {
		this.workManagerProvider = workManagerProvider;
		this.settingsProvider = settingsProvider;
	}

	@Override
	public TrackerCheckerScheduler get() {
		// Both providers are read at each get, not when the factory is built.
		return newTrackerCheckerScheduler(workManagerProvider.get(), settingsProvider.get());
	}

	public static TrackerCheckerSchedulerFactory create(Provider<WorkManager> workManagerProvider,
			Provider<BatteryMonitor> settingsProvider) {
		return new TrackerCheckerSchedulerFactory(
				workManagerProvider, settingsProvider);
	}

	public static TrackerCheckerScheduler newTrackerCheckerScheduler(WorkManager workManager,
			BatteryMonitor settings) {
		return new TrackerCheckerScheduler(workManager, settings);
	}
}
