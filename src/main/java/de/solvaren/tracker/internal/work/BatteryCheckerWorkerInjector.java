/*
 * Fills six fields of a BatteryCheckerWorker: an EventStore, Messenger, EventBus, Application,
 * BatteryEventFactory and IntentFilter. injectMembers resolves each provider once per call and
 * hands the value to a static setter that writes the field directly. The IntentFilter is the only
 * qualified dependency: its setter carries @Named("BatteryChange"). The provider given for it must
 * therefore be the one bound under that name, not just any IntentFilter.
 */
package de.solvaren.tracker.internal.work;

import android.app.Application;
import android.content.IntentFilter;

import dagger.MembersInjector;

import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.battery.BatteryEventFactory;

import javax.inject.Named;
import javax.inject.Provider;

public final class BatteryCheckerWorkerInjector implements MembersInjector<BatteryCheckerWorker> {
	private final Provider<EventStore> settingsProvider;

	private final Provider<Messenger> configProvider;

	private final Provider<EventBus> busProvider;

	private final Provider<Application> applicationProvider;

	private final Provider<BatteryEventFactory> powerStateProvider;

	/**
	 * The type alone does not identify this binding; it is fed from the BatteryChange-qualified
	 * IntentFilter, as marked on injectBatteryFilter.
	 */
	private final Provider<IntentFilter> batteryFilterProvider;

	public BatteryCheckerWorkerInjector(Provider<EventStore> settingsProvider,
			Provider<Messenger> configProvider, Provider<EventBus> busProvider,
			Provider<Application> applicationProvider,
			Provider<BatteryEventFactory> powerStateProvider,
			Provider<IntentFilter> batteryFilterProvider) {
		this.settingsProvider = settingsProvider;
		this.configProvider = configProvider;
		this.busProvider = busProvider;
		this.applicationProvider = applicationProvider;
		this.powerStateProvider = powerStateProvider;
		this.batteryFilterProvider = batteryFilterProvider;
	}

	@Override
	public void injectMembers(BatteryCheckerWorker instance) {
		// Every injectMembers call invokes all six providers; for an unscoped binding each call
		// creates a fresh object.
		BatteryCheckerWorkerInjector.injectEventStore(instance, settingsProvider.get());
		BatteryCheckerWorkerInjector.injectMessenger(instance, configProvider.get());
		BatteryCheckerWorkerInjector.injectEventBus(instance, busProvider.get());
		BatteryCheckerWorkerInjector.injectApplication(instance, applicationProvider.get());
		BatteryCheckerWorkerInjector.injectBatteryEventFactory(instance, powerStateProvider.get());
		BatteryCheckerWorkerInjector.injectBatteryFilter(instance, batteryFilterProvider.get());
	}

	public static void injectEventStore(BatteryCheckerWorker instance, EventStore eventStore) {
		instance.eventStore = eventStore;
	}

	public static void injectMessenger(BatteryCheckerWorker instance, Messenger messenger) {
		instance.messenger = messenger;
	}

	public static void injectEventBus(BatteryCheckerWorker instance, EventBus eventBus) {
		instance.eventBus = eventBus;
	}

	public static void injectApplication(BatteryCheckerWorker instance, Application application) {
		instance.application = application;
	}

	public static void injectBatteryEventFactory(BatteryCheckerWorker instance,
			BatteryEventFactory batteryEventFactory) {
		instance.batteryEventFactory = batteryEventFactory;
	}

	/**
	 * The qualifier records which IntentFilter binding feeds this field. A plain IntentFilter
	 * binding is a separate key, so a caller using this setter by hand should pass the filter
	 * registered under BatteryChange.
	 */
	@Named("BatteryChange")
	public static void injectBatteryFilter(BatteryCheckerWorker instance,
			IntentFilter batteryFilter) {
		instance.batteryFilter = batteryFilter;
	}
}
