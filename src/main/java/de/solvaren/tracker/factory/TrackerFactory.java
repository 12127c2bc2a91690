/*
 * Dagger factory that builds an EventLogger from an event repository, an event store and a context
 * provider. create() only stores the three providers. Every get() pulls a current value from each
 * of them and constructs a new logger through newInstance, so any sharing depends on the caller
 * wrapping this factory, as the component does with DoubleCheck.
 */
package de.solvaren.tracker.factory;

import dagger.internal.Factory;

import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.persistence.factory.EventRepository;

import javax.inject.Provider;

public final class TrackerFactory implements Factory<EventLogger> {

    private final Provider<EventRepository> firstProvider;
    private final Provider<EventStore> secondProvider;
    private final Provider<ContextProvider> thirdProvider;

    public TrackerFactory(Provider<EventRepository> firstProvider,
                          Provider<EventStore> secondProvider,
                          Provider<ContextProvider> thirdProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }

    public static EventLogger newInstance(EventRepository repository,
                                          EventStore store,
                                          ContextProvider contextProvider) {
        return new EventLogger(repository, store, contextProvider);
    }

    public static TrackerFactory create(Provider<EventRepository> firstProvider,
                                        Provider<EventStore> secondProvider,
                                        Provider<ContextProvider> thirdProvider) {
        return new TrackerFactory(firstProvider, secondProvider, thirdProvider);
    }

    /**
     * No caching here: two get() calls yield two distinct loggers, each fed whatever its providers
     * return at that moment.
     */
    @Override
    public EventLogger get() {
        return newInstance(firstProvider.get(), secondProvider.get(), thirdProvider.get());
    }
}
