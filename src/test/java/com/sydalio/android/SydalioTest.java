/*
 * Robolectric tests of the Sydalio SDK under German qualifiers, each against a freshly started
 * BackendServer whose URL is handed over through the changers.server property. They check that
 * served translations replace app strings, that missing ones fall back to the app's resources,
 * that stored ones survive a restart without the server, and that failed or uninitialised updates
 * report false. They also cover plural forms and menu titles. Setup and teardown reset
 * StringLocalizer.instance so no state leaks between tests.
 */
package com.sydalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.zenrania.changers.allianz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The SDK, in an app on its application base, against the stand-in of its server on a German device (base language en). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de", application = f_2.class)
public class SydalioTest {

    private BackendServer backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("changers.server", backend.url());
        context = RuntimeEnvironment.getApplication();
        // Reset before init so each test begins with no localizer left over from an earlier one.
        StringLocalizer.instance = null;
        Sydalio.init(context);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("changers.server");
        StringLocalizer.instance = null;
    }

    /**
     * The result is read right after the call, so this helper relies on update invoking the
     * callback before it returns; otherwise it reports false.
     */
    private static boolean update() {
        boolean[] result = {false};
        Sydalio.update((SydalioCallback) success -> result[0] = success);
        return result[0];
    }

    private static String textOf(int resId) {
        // A fresh TextView per call means the text read back comes only from setText.
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        Sydalio.setText(view, resId);
        return view.getText().toString();
    }

    @Test
    public void updateFetchesAndStoresTheServedTranslations() {
        assertEquals("Error", textOf(R.string.ID_SYDALIO_TITLE_ERROR));

        assertTrue(update());
        assertEquals("Fehler", textOf(R.string.ID_SYDALIO_TITLE_ERROR));
        // the server has no translation of this one: the app's own string stays
        assertEquals("Wrong PIN", textOf(R.string.ID_SYDALIO_WRONG_PIN));

        // nothing newer on the server: the stored translations stay
        assertTrue(update());
        assertEquals("Fehler", textOf(R.string.ID_SYDALIO_TITLE_ERROR));

        // the next start reads them back without the server
        backend.stop();
        // Dropping the instance and running init again acts as a new app start with the server
        // stopped, so the German text has to come from storage.
        StringLocalizer.instance = null;
        Sydalio.init(context);
        assertEquals("Fehler", textOf(R.string.ID_SYDALIO_TITLE_ERROR));
    }

    @Test
    public void failedUpdatesReportFalseAndKeepTheAppStrings() {
        backend.stop();
        assertFalse(update());
        assertEquals("Error", textOf(R.string.ID_SYDALIO_TITLE_ERROR));

        StringLocalizer.instance = null; // not initialised
        assertFalse(update());
    }

    @Test
    public void quantityStringsFollowThePluralCategoryOfTheLanguage() {
        assertTrue(update());
        // German has only the one and other plural categories, so 1 takes the singular while 0 and
        // 5 take the plural.
        assertEquals("1 Fahrt", Sydalio.getQuantityString("sydalio_journeys", "", 1, 1));
        assertEquals("0 Fahrten", Sydalio.getQuantityString("sydalio_journeys", "", 0, 0));
        assertEquals("5 Fahrten", Sydalio.getQuantityString("sydalio_journeys", "", 5, 5));
    }

    @Test
    public void menuInflatedThroughTheSdkShowsTheServedTitle() {
        assertTrue(update());
        // A PopupMenu supplies a real Menu to inflate into without showing any UI.
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        MenuInflater inflater = Sydalio.getMenuInflater(context, new MenuInflater(context));
        inflater.inflate(R.menu.menu_checkmark_white, menu);
        assertEquals("Fertig", menu.findItem(R.id.action_done).getTitle().toString());
    }
}
