package com.zenrania.changers.presentation.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.zenrania.changers.allianz.R;
import com.zenrania.changers.app.App;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * The localisation SDK as the app joins it, on a German device: App's onCreate initialises it, the
 * splash screen's account check updates it from the stand-in of its server, and a screen's text
 * set with Sydalio.setText shows what it stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class SplashTranslationsTest {

    private static BackendServer backend;

    /** Before Robolectric creates App, so that its onCreate points the SDK at the stand-in. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("changers.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("changers.server");
    }

    private static String textOf(Context screen, int resId) {
        TextView view = new TextView(screen);
        Sydalio.setText(view, resId);
        return view.getText().toString();
    }

    @Test
    public void theSplashScreenUpdatesTheTranslationsThatScreensShow() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(Sydalio.isInitialized());
        AccountManager.get(app).addAccountExplicitly(
                new Account("ada@example.org", "com.zenrania.changers.allianz"), null, null);

        SplashActivityAuto splash = Robolectric.buildActivity(SplashActivityAuto.class).setup().get();
        assertEquals("Timeline", textOf(splash, R.string.timeline));

        // The splash's tasks up to its account check, which calls Sydalio.update; the token callback
        // after it opens the next screen (the launcher route, not this test's part).
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (textOf(splash, R.string.timeline).equals("Timeline") && !main.getNextScheduledTaskTime().isZero()
                && main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis() + 400) {
            main.runOneTask();
        }
        assertEquals("Zeitleiste", textOf(splash, R.string.timeline));
        // the server has no translation of this one: the app's own string stays
        assertEquals("My posts", textOf(splash, R.string.my_posts));
    }
}
