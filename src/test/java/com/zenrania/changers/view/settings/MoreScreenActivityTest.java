package com.zenrania.changers.view.settings;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.app.App;
import com.zenrania.changers.auth.AuthTokenCache;
import com.zenrania.changers.data.couchbase.TrackingStatusRepository;
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper;
import com.zenrania.changers.data.web.shared.ServerConfig;
import com.zenrania.changers.data.web.shared.WebClientBuilder;
import com.zenrania.changers.data.web.user.IUserApi;
import com.zenrania.changers.data.web.user.UserApiService;
import com.zenrania.changers.shared.UtilityActivity;
import com.zenrania.changers.view.challenge.ChallengeResultsActivity;
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity;
import com.zenrania.changers.view.debug.EventLogActivity;
import com.zenrania.changers.view.morescreen.NotificationPreferencesActivity;
import com.zenrania.changers.view.morescreen.UnitSettingsActivity;
import com.zenrania.changers.view.profile.ProfileActivity;
import com.zenrania.changers.view.shared.WebContentFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's rows: each opens its screen, the tracking sources show and switch, the info rows open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreenActivityTest {
    private static BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MoreScreenActivity> controller;
    private MoreScreenActivity screen;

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

    /** A logged-in user (token kept) whose profile the app has cached, as after the login. */
    public static void logInWithCachedProfile(Application app) throws Exception {
        IUserApi api = new WebClientBuilder(ServerConfig.url("https://api.service.example/api/"))
                .createRetrofit(app).create(IUserApi.class);
        String email = "ann" + System.nanoTime() + "@example.org"; // a user of its own: the server keeps its sources
        api.createUser(new IUserApi.CreateUserRequestData("Ann", "Lee", email, "secret123",
                "", null, true, "")).execute();
        String token = api.logUserIn(new IUserApi.LogUserInRequestData(email, "secret123", null))
                .execute().body().getData().getToken();
        AuthTokenCache.instance.write(token);
        UserApiService users = new UserApiService(new WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app));
        new ProfileDocumentMapper(App.Companion.getCouchbase()).save(users.getProfile(token).execute().body().getData());
    }

    public static void forgetUser() {
        new ProfileDocumentMapper(App.Companion.getCouchbase()).clear();
        new TrackingStatusRepository(App.Companion.getCouchbase()).clear();
        AuthTokenCache.instance.write("");
    }

    @Before
    public void open() throws Exception {
        logInWithCachedProfile(app);
        controller = Robolectric.buildActivity(MoreScreenActivity.class, new Intent(app, MoreScreenActivity.class)).setup();
        screen = controller.get();
        idleUntil(() -> row(R.id.fragmentMore_manual_walking).isChecked());
    }

    @After
    public void close() {
        forgetUser();
    }

    private void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private MoreScreenFragment fragment() {
        return (MoreScreenFragment) screen.getSupportFragmentManager().findFragmentById(R.id.top_level_content);
    }

    private View view(int id) {
        return fragment().requireView().findViewById(id);
    }

    private CheckBox row(int rowId) {
        return view(rowId).findViewById(R.id.third_part_checkbox);
    }

    private String clickAndFollow(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theRowsShowTheUserAndOpenTheirScreens() {
        assertEquals("Ann Lee", ((TextView) view(R.id.fragmentMore_profileOption)).getText().toString());
        assertEquals(ProfileActivity.class.getName(), clickAndFollow(R.id.fragmentMore_profileOption));
        assertEquals(ChallengeSettingsActivity.class.getName(), clickAndFollow(R.id.fragmentMore_myTeamsOption));
        assertEquals(ChallengeResultsActivity.class.getName(), clickAndFollow(R.id.fragmentMore_previousResults));
        assertEquals(UnitSettingsActivity.class.getName(), clickAndFollow(R.id.fragmentMore_unitsOption));
        assertEquals(CarpoolingActivity.class.getName(), clickAndFollow(R.id.fragmentMore_carPooling));
        assertEquals(FuelTypeActivity.class.getName(), clickAndFollow(R.id.fragmentMore_cartype));
    }

    @Test
    public void notificationsRowOpensThePreferences() {
        assertEquals(NotificationPreferencesActivity.class.getName(), clickAndFollow(R.id.fragment_more_notificationsTextView));
    }

    @Test
    public void inviteFriendsOpensTheHomeInfoUtility() {
        view(R.id.fragmentMore_invite_friends).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UtilityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UtilityActivity.Screen.HOME_INFO.ordinal(), next.getIntExtra("utility_type", -1));
    }

    @Test
    public void aTermsRowOpensTitleAndWebOverTheTab() {
        view(R.id.fragmentMore_termsAndConditions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebContentFragment web = (WebContentFragment) fragment().getChildFragmentManager().findFragmentByTag("TitleAndWeb");
        assertTrue(web.isAdded());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomNavView).getVisibility());
    }

    @Test
    public void theSourcesComeFromTheServerAndCheckingFitbitOpensItsAuthorisation() {
        assertFalse(row(R.id.fragmentMore_manual_walking).isEnabled());
        assertFalse(row(R.id.fragmentMore_fitbit).isChecked());

        row(R.id.fragmentMore_fitbit).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("www.fitbit.com", next.getData().getHost());
    }

    @Test
    public void fitbitsReturnLinkMakesFitbitTheWalkingSource() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("changers://auth/fitbit?code=c-1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> row(R.id.fragmentMore_fitbit).isChecked() && !row(R.id.fragmentMore_manual_walking).isChecked());

        assertTrue(row(R.id.fragmentMore_fitbit).isChecked());
        assertFalse(row(R.id.fragmentMore_manual_walking).isChecked());
        assertTrue(row(R.id.fragmentMore_manual_walking).isEnabled());
    }

    @Test
    public void switchingWalkingFromFitbitToMisfitAsksFirstAndOpensMisfitOnlyOnSwitch() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("changers://auth/fitbit?code=c-2")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> row(R.id.fragmentMore_fitbit).isChecked());

        row(R.id.fragmentMore_misfit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("api.misfitwearables.com", shadowOf(app).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void emailSupportOpensAMailChooserAddressedToSupport() {
        view(R.id.fragmentMore_emailSupport).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void onlyTheTenthTapOnTheLogoOpensTheEventLog() {
        for (int tap = 1; tap < 10; tap++) {
            assertNull(clickAndFollow(R.id.fragmentMore_changersLogo));
        }
        assertEquals(EventLogActivity.class.getName(), clickAndFollow(R.id.fragmentMore_changersLogo));
    }
}
