/*
 * Builds BatteryCheckerScheduler objects from five providers: WorkManager, BatteryMonitor,
 * EventRepository, EventBus and ContextProvider. get resolves all five at call time and passes
 * them to newTransmitterWork, which calls the constructor in the same order; create only wraps the
 * providers. The factory keeps no instance, so each get gives a new scheduler.
 */
package de.solvaren.tracker.internal.work;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.persistence.factory.EventRepository;

import javax.inject.Provider;

public final class TransmitterWorkFactory implements Factory<BatteryCheckerScheduler> {
	private final Provider<WorkManager> workManagerProvider;

	private final Provider<BatteryMonitor> settingsProvider;

	/**
	 * Holds an EventRepository, which becomes the scheduler's third constructor argument.
	 */
	private final Provider<EventRepository> clockProvider;

	private final Provider<EventBus> busProvider;

	/**
	 * Holds a ContextProvider, which becomes the scheduler's last constructor argument.
	 */
	private final Provider<ContextProvider> storeProvider;

	public TransmitterWorkFactory(Provider<WorkManager> workManagerProvider,
			Provider<BatteryMonitor> settingsProvider, Provider<EventRepository> clockProvider,
			Provider<EventBus> busProvider,
			Provider<ContextProvider> storeProvider) {
		this.workManagerProvider = workManagerProvider;
		this.settingsProvider = settingsProvider;
		this.clockProvider = clockProvider;
		this.busProvider = busProvider;
		this.storeProvider = storeProvider;
	}

	@Override
	public BatteryCheckerScheduler get() {
		// All five argument types differ, so swapping two of them fails to compile rather than
		// wiring the wrong object.
		return newTransmitterWork(
				workManagerProvider.get(), settingsProvider.get(), clockProvider.get(), busProvider.get(), storeProvider.get());
	}

	public static TransmitterWorkFactory create(Provider<WorkManager> workManagerProvider,
			Provider<BatteryMonitor> settingsProvider, Provider<EventRepository> clockProvider,
			Provider<EventBus> busProvider,
			Provider<ContextProvider> storeProvider) {
		return new TransmitterWorkFactory(
				workManagerProvider, settingsProvider, clockProvider, busProvider, storeProvider);
	}

	/**
	 * Needs no factory instance, so code holding all five values can build a scheduler directly.
	 */
	public static BatteryCheckerScheduler newTransmitterWork(WorkManager workManager, BatteryMonitor settings, EventRepository clock, EventBus bus, ContextProvider store) {
		return new BatteryCheckerScheduler(workManager, settings, clock, bus, store);
	}
}
