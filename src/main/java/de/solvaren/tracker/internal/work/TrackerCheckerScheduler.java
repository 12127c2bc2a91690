/*
 * Schedules and cancels one periodic WorkManager job that runs TrackerCheckerWorker under a fixed
 * unique name. schedule builds the request, decides whether to REPLACE or KEEP any job already
 * under that name, and enqueues it. cancel removes the job by the same name. The choice depends on
 * a launch counter held by the BatteryMonitor, which resolvePolicy raises to 1 on the first
 * schedule call.
 */
package de.solvaren.tracker.internal.work;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class TrackerCheckerScheduler {
	/**
	 * Both schedule and cancel use this name, so changing it would leave a job enqueued under the
	 * old name running.
	 */
	private static final String WORK_NAME = "solvaren_tracker_tracker_checker_work";

	private final WorkManager workManager;

	private final BatteryMonitor settings;

	@Inject
	public TrackerCheckerScheduler(WorkManager workManager, BatteryMonitor settings) {
		this.workManager = workManager;
		this.settings = settings;
	}

	public void schedule() {
		PeriodicWorkRequest request = buildRequest();
		ExistingPeriodicWorkPolicy policy = resolvePolicy();
		workManager.enqueueUniquePeriodicWork(WORK_NAME, policy, request);
	}

	public void cancel() {
		workManager.cancelUniqueWork(WORK_NAME);
	}

	private PeriodicWorkRequest buildRequest() {
		// Repeats every 30 minutes with a 15-minute flex window, so WorkManager may run each
		// period at any time in its last 15 minutes, from minute 15 to minute 30.
		return new PeriodicWorkRequest.Builder(
				TrackerCheckerWorker.class, 30L, TimeUnit.MINUTES, 15L, TimeUnit.MINUTES)
				.build();
	}

	// Replaces any existing work once, then keeps it on later calls
	private ExistingPeriodicWorkPolicy resolvePolicy() {
		// A count of 0, or any negative count, selects REPLACE after writing 1. Any count of 1 or
		// more selects KEEP, so later schedule calls leave the enqueued job's timing untouched.
		if (settings.getLaunchCount() < 1) {
			settings.setLaunchCount(1);
			return ExistingPeriodicWorkPolicy.REPLACE;
		}
		return ExistingPeriodicWorkPolicy.KEEP;
	}
}
