/*
 * Fills the tracker and eventBus fields of an ActivityTransitionReceiver. injectMembers reads one
 * value from each provider and passes it to the matching static setter. The setters write the
 * fields directly, so those fields must be visible within this package.
 */
package de.solvaren.tracker.internal.tracking.activity;

import dagger.MembersInjector;

import de.solvaren.tracker.core.bus.EventBus;

import javax.inject.Provider;

public final class ActivityTransitionReceiverInjector implements MembersInjector<ActivityTransitionReceiver> {
	@Override
	public void injectMembers(ActivityTransitionReceiver instance) {
		// Neither setter reads the other field, so the order of these two calls does not affect
		// the final field values.
		ActivityTransitionReceiverInjector.injectTracker(instance, activityTrackerProvider.get());
		ActivityTransitionReceiverInjector.injectEventBus(instance, eventBusProvider.get());
	}

	public static void injectTracker(ActivityTransitionReceiver instance,
			ActivityTransitionHandler tracker) {
		instance.tracker = tracker;
	}

	public static void injectEventBus(ActivityTransitionReceiver instance,
			EventBus eventBus) {
		instance.eventBus = eventBus;
	}

	private final Provider<ActivityTransitionHandler> activityTrackerProvider;

	private final Provider<EventBus> eventBusProvider;

	public ActivityTransitionReceiverInjector(
			Provider<ActivityTransitionHandler> activityTrackerProvider,
			Provider<EventBus> eventBusProvider) {
		this.activityTrackerProvider = activityTrackerProvider;
		this.eventBusProvider = eventBusProvider;
	}
}
