/*
 * Checks that tapping a bottom-navigation item on the home screen starts the matching top-level
 * activity. The started activity must mark that item as selected and show its fragment in the
 * shared content container. A backend server is started once for the whole class, and its URL is
 * published as a system property. Each test builds Home, clicks a tab, reads the intent
 * Robolectric recorded and builds the next activity from it. The More test also logs a user in
 * with a cached profile, and a finally block forgets that user.
 */
package com.zenrania.changers.view.main;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.community.CommunityActivity;
import com.zenrania.changers.view.community.CommunityFragment;
import com.zenrania.changers.view.home.HomeActivity;
import com.zenrania.changers.view.settings.MoreScreenActivity;
import com.zenrania.changers.view.settings.MoreScreenActivityTest;
import com.zenrania.changers.view.settings.MoreScreenFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bottom-navigation host: choosing a tab opens that tab's screen with its content. */
@RunWith(RobolectricTestRunner.class)
public class TopLevelActivityTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once per class rather than once per test, so both tests share the server's
        // state. Port 0 picks a free port.
        server = BackendServer.start(0);
        System.setProperty("changers.server", server.url());
    }

    @AfterClass
    public static void stopBackend() {
        // The property is cleared first, so no client built afterwards points at the stopped
        // server.
        System.clearProperty("changers.server");
        server.stop();
    }

    @Test
    public void choosingATabFromHomeOpensThatTab() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.Companion.newIntent(app, false))
                .setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottomNavView);
        assertEquals(View.VISIBLE, nav.getVisibility());

        // The click only records the start request; the community screen is built by hand from
        // that intent below.
        nav.findViewById(R.id.bottomnav_community).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());

        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, next).setup().get();
        // Fragment work posted during setup runs only when the paused main looper is idled, so the
        // fragment lookup below needs this first.
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView communityNav = community.findViewById(R.id.bottomNavView);
        assertEquals(R.id.bottomnav_community, communityNav.getSelectedItemId());
        assertTrue(community.getSupportFragmentManager().findFragmentById(R.id.top_level_content) instanceof CommunityFragment);
    }

    @Test
    public void choosingMoreFromHomeShowsTheMoreRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.Companion.newIntent(app, false))
                .setup().get();
        // Logged in after Home has started: Home's own profile load reaches Pusher Beams (README, Known gaps).
        MoreScreenActivityTest.logInWithCachedProfile(app);
        // The finally block forgets the logged-in user even when an assertion fails, so the login
        // does not leak into other tests.
        try {
            home.findViewById(R.id.bottomnav_more).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(MoreScreenActivity.class.getName(), next.getComponent().getClassName());

            MoreScreenActivity more = Robolectric.buildActivity(MoreScreenActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            BottomNavigationView moreNav = more.findViewById(R.id.bottomNavView);
            assertEquals(R.id.bottomnav_more, moreNav.getSelectedItemId());
            assertTrue(more.getSupportFragmentManager().findFragmentById(R.id.top_level_content) instanceof MoreScreenFragment);
            assertEquals(View.VISIBLE, more.findViewById(R.id.fragmentMore_fitbit).getVisibility());
            // The expected name is the one in the profile written by the login helper above, so
            // this checks that the More screen read the cached profile.
            assertEquals("Ann Lee", ((android.widget.TextView) more.findViewById(R.id.fragmentMore_profileOption)).getText().toString());
        } finally {
            MoreScreenActivityTest.forgetUser();
        }
    }
}
