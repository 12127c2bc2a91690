/*
 * Starts one BackendServer for the whole class and points the changers.server property at it. It
 * then builds CommunityActivity through Robolectric and checks that the activity and its top-level
 * CommunityFragment hold the same prefs, translation and analytics instances, so both were
 * injected from shared singletons.
 */
package com.zenrania.changers.app;

import android.os.Looper;

import backend.BackendServer;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.community.CommunityActivity;
import com.zenrania.changers.view.community.CommunityFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The screens' Hilt-style bases inject through the component that App builds. */
@RunWith(RobolectricTestRunner.class)
public class DaggerAppComponentTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("changers.server", server.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("changers.server");
        server.stop();
    }

    @Test
    public void anActivityAndItsFragmentShareTheAppsSingletons() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        // Idling the main looper runs pending work, so the fragment transaction has committed
        // before findFragmentById.
        shadowOf(Looper.getMainLooper()).idle();
        CommunityFragment fragment =
                (CommunityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.top_level_content);

        // Checked for non-null first, since assertSame on two nulls would pass.
        assertNotNull(activity.getPrefs());
        assertSame(activity.getPrefs(), fragment.getPrefs());
        assertSame(activity.getTranslation(), fragment.getTranslation());
        assertSame(activity.getAnalyticsService(), fragment.getAnalytics());
    }
}
