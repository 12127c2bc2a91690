/*
 * Marks the tracker injector as a singleton-scoped Dagger component, which DaggerTrackerComponent
 * implements.
 */
package de.solvaren.tracker.di;

import javax.inject.Singleton;

@Singleton
public interface TrackerComponent extends TrackerInjector {}
