package com.sydalio.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The application base of apps that use the SDK: wraps the base context like the activities do
 * and restores the chosen language when the system configuration changes (the system puts its own
 * locale back then). {@link Sydalio#init(Context)} stays the app's call, from onCreate.
 */
public class f_2 extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Sydalio.isInitialized()) {
            Sydalio.updateLocaleSettings();
        }
    }
}
