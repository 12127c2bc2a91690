/*
 * Supplies ActivityTransitionHandler instances that take no dependencies, so one shared stateless
 * factory object suffices. get and newInstance each build a fresh handler.
 */
package de.solvaren.tracker.internal.tracking.activity;

import dagger.internal.Factory;

public final class ActivityTransitionHandlerFactory implements Factory<ActivityTransitionHandler> {
	@Override
	public ActivityTransitionHandler get() {
		return newInstance();
	}

	/**
	 * The nested class is loaded only on the first getInstance call, so the JVM creates the shared
	 * factory lazily without explicit locking.
	 */
	private static final class SingletonHolder {
		private static final ActivityTransitionHandlerFactory INSTANCE = new ActivityTransitionHandlerFactory();
	}

	public static ActivityTransitionHandlerFactory getInstance() {
		return ActivityTransitionHandlerFactory.SingletonHolder.INSTANCE;
	}

	public static ActivityTransitionHandler newInstance() {
		return new ActivityTransitionHandler();
	}
}
