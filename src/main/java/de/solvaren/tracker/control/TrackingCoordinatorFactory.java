/*
 * Dagger factory that builds a TrackingStateMachine from ten dependencies. The constructor and
 * create only store the providers; get() resolves each of them once, in field order, and hands the
 * results to newInstance, which passes them unchanged to the TrackingStateMachine constructor.
 * Every get() therefore yields a new state machine. Its first dependency, the
 * TrackingComponentController, is resolved eagerly here, whereas TrackingManagerFactory receives
 * the state machine only as dagger.Lazy, which is what keeps the mutual dependency between the two
 * types from recursing.
 */
package de.solvaren.tracker.control;

import de.solvaren.tracker.Settings;
import de.solvaren.tracker.config.SessionStore;
import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.factory.EventLogger;
import de.solvaren.tracker.persistence.factory.EventRepository;

import javax.inject.Provider;

public final class TrackingCoordinatorFactory implements dagger.internal.Factory<TrackingStateMachine> {
    /**
     * Resolved directly in get(); if TrackingManagerFactory also resolved its state-machine
     * provider directly, each get() would request the other without end.
     */
    private final Provider<TrackingComponentController> trackingManager;
    private final Provider<SessionStore> sessionStore;
    private final Provider<EventStore> eventStore;
    /**
     * database holds the EventRepository, networkState the Messenger, preferences the EventBus and
     * clock the ContextProvider; each value reaches the constructor by position, so keep the order
     * when renaming or adding a field.
     */
    private final Provider<EventRepository> database;
    private final Provider<Settings> settings;
    private final Provider<BatteryMonitor> batteryMonitor;
    private final Provider<Messenger> networkState;
    private final Provider<EventBus> preferences;
    private final Provider<EventLogger> logger;
    private final Provider<ContextProvider> clock;

    public TrackingCoordinatorFactory(Provider<TrackingComponentController> trackingManager,
                                      Provider<SessionStore> sessionStore,
                                      Provider<EventStore> eventStore,
                                      Provider<EventRepository> database,
                                      Provider<Settings> settings,
                                      Provider<BatteryMonitor> batteryMonitor,
                                      Provider<Messenger> networkState,
                                      Provider<EventBus> preferences,
                                      Provider<EventLogger> logger,
                                      Provider<ContextProvider> clock) {
        this.trackingManager = trackingManager;
        this.sessionStore = sessionStore;
        this.eventStore = eventStore;
        this.database = database;
        this.settings = settings;
        this.batteryMonitor = batteryMonitor;
        this.networkState = networkState;
        this.preferences = preferences;
        this.logger = logger;
        this.clock = clock;
    }

    @Override
    public TrackingStateMachine get() {
        // Arguments are evaluated left to right, so trackingManager is resolved first and clock
        // last; a provider that throws stops the build before any later provider is called.
        return newInstance(
                trackingManager.get(),
                sessionStore.get(),
                eventStore.get(),
                database.get(),
                settings.get(),
                batteryMonitor.get(),
                networkState.get(),
                preferences.get(),
                logger.get(),
                clock.get()
        );
    }

    /**
     * Needs only resolved instances and performs no checks, so it can build a state machine
     * without Dagger, and any null passed here reaches the TrackingStateMachine constructor as is.
     */
    public static TrackingStateMachine newInstance(TrackingComponentController trackingManager,
                                                   SessionStore sessionStore,
                                                   EventStore eventStore,
                                                   EventRepository database,
                                                   Settings settings,
                                                   BatteryMonitor batteryMonitor,
                                                   Messenger networkState,
                                                   EventBus preferences,
                                                   EventLogger logger,
                                                   ContextProvider clock) {
        return new TrackingStateMachine(
                trackingManager,
                sessionStore,
                eventStore,
                database,
                settings,
                batteryMonitor,
                networkState,
                preferences,
                logger,
                clock
        );
    }

    /**
     * Same parameter order as the constructor; a new dependency has to be added at the same
     * position to the fields, constructor, get, newInstance and create.
     */
    public static TrackingCoordinatorFactory create(
            Provider<TrackingComponentController> trackingManagerProvider,
            Provider<SessionStore> sessionStoreProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<EventRepository> databaseProvider,
            Provider<Settings> settingsProvider,
            Provider<BatteryMonitor> batteryMonitorProvider,
            Provider<Messenger> networkStateProvider,
            Provider<EventBus> preferencesProvider,
            Provider<EventLogger> loggerProvider,
            Provider<ContextProvider> clockProvider) {
        return new TrackingCoordinatorFactory(
                trackingManagerProvider,
                sessionStoreProvider,
                eventStoreProvider,
                databaseProvider,
                settingsProvider,
                batteryMonitorProvider,
                networkStateProvider,
                preferencesProvider,
                loggerProvider,
                clockProvider);
    }
}
