/*
 * Drives the launcher activity under Robolectric against a local backend server and checks which
 * screen it hands off to. The class hooks start the server and publish its URL through a system
 * property before any test, then remove both after the last one. The per-test hooks reset the
 * shared onboarding controller first and clear the cached token and onboarded flag last, so one
 * test's user cannot steer the next. logIn registers a user, logs in and stores the account and
 * token in AccountManager. launch runs the splash, advances the main looper and returns the single
 * intent it started.
 */
package com.zenrania.changers.presentation.onboarding;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrania.changers.allianz.R;
import com.zenrania.changers.app.App;
import com.zenrania.changers.auth.AuthTokenCache;
import com.zenrania.changers.data.web.shared.ServerConfig;
import com.zenrania.changers.data.web.shared.WebClientBuilder;
import com.zenrania.changers.data.web.user.IUserApi;
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController;
import com.zenrania.changers.view.home.HomeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: the launcher routes through the onboarding flow to the screen the user's state asks for. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityAutoTest {
    /**
     * Shared by every test in the class; started once in startBackend and stopped in stopBackend.
     */
    private static BackendServer server;

    /** Before Robolectric creates App: the SDKs that App sets up read the server setting then. */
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

    @Before
    public void resetFlow() {
        // The controller is one shared object (INSTANCE), so a route left from an earlier test
        // would otherwise carry over into this one.
        OnboardingController.INSTANCE.reset();
    }

    @After
    public void forgetUser() {
        // Undoes what aLoggedInUserLandsOnHome set, so a test that runs after it does not start
        // with a token or as onboarded.
        AuthTokenCache.instance.write("");
        App.Companion.getPrefs().setOnboarded(false);
    }

    /** Logs in against the backend and keeps the account the way the login screen does. */
    private String logIn(Application app) throws Exception {
        IUserApi api = new WebClientBuilder(ServerConfig.url("https://api.service.example/api/"))
                .createRetrofit(app).create(IUserApi.class);
        // The createUser response is not checked; only the login below has to succeed.
        api.createUser(new IUserApi.CreateUserRequestData("Ann", "Lee", "ann@example.org", "secret123",
                "green-commute", null, true, "")).execute();
        // A failed login gives a null body, and the chained calls throw, ending the test before
        // any account is stored.
        String token = api.logUserIn(new IUserApi.LogUserInRequestData("ann@example.org", "secret123", null))
                .execute().body().getData().getToken();
        Account account = new Account("ann@example.org", "com.zenrania.changers.allianz");
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(account, "secret123", null);
        // The account keeps the same token the backend issued, which aLoggedInUserLandsOnHome
        // later expects to find in AuthTokenCache.
        accounts.setAuthToken(account, "Full access", token);
        return token;
    }

    private Intent launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume with the launcher intent, as
        // tapping the app icon would.
        ActivityController<SplashActivityAuto> splash = Robolectric.buildActivity(SplashActivityAuto.class, launcher).setup();
        // Runs the tasks the splash posted up to one virtual second ahead; isFinishing is only
        // checked after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.get().isFinishing());
        // getNextStartedActivity removes the intent it returns, so the call below sees only a
        // second start.
        Intent next = shadowOf(app).getNextStartedActivity();
        // The splash starts its next screen once.
        assertNull(shadowOf(app).getNextStartedActivity());
        return next;
    }

    @Test
    public void aNewUserIsAskedForTheCompanyPassphraseFirst() {
        Intent next = launch(RuntimeEnvironment.getApplication());

        // No account and not onboarded, the state the per-test hooks leave: the route starts at
        // the passphrase screen.
        assertEquals(PassphraseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserLandsOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = logIn(app);
        // Both an account and the onboarded flag are set; either alone would not describe a
        // returning user.
        App.Companion.getPrefs().setOnboarded(true);

        Intent next = launch(app);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // After the launch, the cache holds the token that logIn stored on the account.
        assertEquals(token, AuthTokenCache.INSTANCE.getToken());
        // Home is built from the very intent the splash produced, so any extras it carries decide
        // the selected tab, which must be the home item.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottomNavView);
        assertEquals(R.id.bottomnav_home, nav.getSelectedItemId());
    }
}
