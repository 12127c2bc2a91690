/*
 * Dagger factory that builds a ForegroundServiceBinding from the Application, Settings and
 * AppStorage its three providers return; nothing is resolved until get().
 */
package de.solvaren.tracker.foreground;

import android.app.Application;

import de.solvaren.tracker.Settings;
import de.solvaren.tracker.injection.system.AppStorage;

import javax.inject.Provider;

public final class NotificationHelperFactory implements dagger.internal.Factory<ForegroundServiceBinding> {
    private final Provider<Application> application;
    private final Provider<Settings> settings;
    private final Provider<AppStorage> store;

    public NotificationHelperFactory(Provider<Application> application, Provider<Settings> settings, Provider<AppStorage> store) {
        this.application = application;
        this.settings = settings;
        this.store = store;
    }

    @Override
    public ForegroundServiceBinding get() {
        // Calls the three providers left to right on every get(), so each call creates a new
        // ForegroundServiceBinding; if a provider throws, the later ones are not called.
        return newInstance(application.get(), settings.get(), store.get());
    }

    public static ForegroundServiceBinding newInstance(Application application, Settings settings, AppStorage store) {
        // Values are forwarded unchanged, so the argument order must stay application, settings,
        // store to match the constructor.
        return new ForegroundServiceBinding(application, settings, store);
    }

    public static NotificationHelperFactory create(
            Provider<Application> applicationProvider,
            Provider<Settings> settingsProvider,
            Provider<AppStorage> storeProvider) {
        return new NotificationHelperFactory(applicationProvider, settingsProvider, storeProvider);
    }
}
