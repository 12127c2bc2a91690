/*
 * Builds InitialTransmitterScheduler objects, whose only dependency is a WorkManager. get reads
 * the provider and passes the result to newSchedulerFromManager, which calls the constructor.
 * create wraps the provider, and each get returns a new scheduler.
 */
package de.solvaren.tracker.internal.work;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkManagerFactory implements Factory<InitialTransmitterScheduler> {
	private final Provider<WorkManager> workManagerProvider;

	public WorkManagerFactory(Provider<WorkManager> workManagerProvider) {
		this.workManagerProvider = workManagerProvider;
	}

	@Override
	public InitialTransmitterScheduler get() {
		// The WorkManager is fetched on each get, not when the factory is constructed.
		return newSchedulerFromManager(workManagerProvider.get());
	}

	public static WorkManagerFactory create(Provider<WorkManager> workManagerProvider) {
		return new WorkManagerFactory(workManagerProvider);
	}

	public static InitialTransmitterScheduler newSchedulerFromManager(WorkManager workManager) {
		return new InitialTransmitterScheduler(workManager);
	}
}
