/*
 * Exercises the More tab's MoreScreenActivity against one BackendServer shared by every test in
 * the class. Its URL is published in the "changers.server" property before any test runs and
 * cleared afterwards. Before each test a fresh user is created and logged in, and its profile is
 * cached. The screen is then built and the test waits for the tracking sources to load. Row tests
 * click a view and read the next started intent from Robolectric's queue. The tracking-source
 * tests follow a connect flow: clicking a row starts a browser intent, signIn() fetches the
 * sign-in page without following its redirect, and returnTo() hands the return link back to the
 * open activity. awaitWalking() then polls both the server and the rows, and disconnect() confirms
 * the dialog and expects walking to go back to manual.
 */
package com.zenrania.changers.view.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import backend.BackendServer;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.app.App;
import com.zenrania.changers.auth.AuthTokenCache;
import com.zenrania.changers.binding.TrackingSourcesFragmentBinding;
import com.zenrania.changers.data.couchbase.TrackingStatusRepository;
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper;
import com.zenrania.changers.data.web.shared.BearerAuthHeaders;
import com.zenrania.changers.data.web.shared.ServerConfig;
import com.zenrania.changers.data.web.shared.WebClientBuilder;
import com.zenrania.changers.data.web.tracking.ITrackingApi;
import com.zenrania.changers.data.web.user.IUserApi;
import com.zenrania.changers.data.web.user.UserApiService;
import com.zenrania.changers.domain.model.tracking.TrackingSource;
import com.zenrania.changers.domain.model.tracking.TrackingStatus;
import com.zenrania.changers.domain.model.tracking.TransactionType;
import com.zenrania.changers.fitness.FitnessSyncManager;
import com.zenrania.changers.shared.UtilityActivity;
import com.zenrania.changers.view.challenge.ChallengeResultsActivity;
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity;
import com.zenrania.changers.view.debug.EventLogActivity;
import com.zenrania.changers.view.morescreen.NotificationPreferencesActivity;
import com.zenrania.changers.view.morescreen.UnitSettingsActivity;
import com.zenrania.changers.view.profile.ProfileActivity;
import com.zenrania.changers.view.morescreen.HomeInfoFragment;
import com.zenrania.changers.view.shared.WebContentFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import android.webkit.WebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.HashSet;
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
        // Set before any activity or client is built in this class, and removed in stopBackend
        // before the server stops.
        System.setProperty("changers.server", server.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("changers.server");
        server.stop();
    }

    /** A logged-in user (token kept) whose profile the app has cached, as after the login. */
    public static void logInWithCachedProfile(Application app) throws Exception {
        // Creates the user and logs in directly through the user API, without the login screens.
        // It is public and static so that the other settings test classes can reuse it.
        IUserApi api = new WebClientBuilder(ServerConfig.url("https://api.service.example/api/"))
                .createRetrofit(app).create(IUserApi.class);
        String email = "ann" + System.nanoTime() + "@example.org"; // a user of its own: the server keeps its sources
        api.createUser(new IUserApi.CreateUserRequestData("Ann", "Lee", email, "secret123",
                "", null, true, "")).execute();
        // Retrofit's body() is null for an unsuccessful response, so a failed login throws here
        // and the test's setup fails.
        String token = api.logUserIn(new IUserApi.LogUserInRequestData(email, "secret123", null))
                .execute().body().getData().getToken();
        // The token goes into the shared cache that the app's own code and serverWalkingSource()
        // read later.
        AuthTokenCache.instance.write(token);
        UserApiService users = new UserApiService(new WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app));
        // The profile is fetched with the new token and saved through the same mapper that
        // forgetUser() clears. This must happen before the activity is built so the screen finds
        // the cached profile.
        new ProfileDocumentMapper(App.Companion.getCouchbase()).save(users.getProfile(token).execute().body().getData());
    }

    /**
     * Undoes logInWithCachedProfile's local state: the cached profile, the stored tracking
     * statuses and the token. The user stays on the server.
     */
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
        // A new user's walking source is manual. Waiting for the manual row to be checked means
        // the server's sources have reached the screen before any test looks at the rows.
        idleUntil(() -> row(R.id.fragmentMore_manual_walking).isChecked());
    }

    @After
    public void close() {
        forgetUser();
    }

    /**
     * Runs the main looper and sleeps 10 ms between checks, for at most 15 seconds. It returns
     * quietly on timeout, which is why callers assert the same condition again afterwards.
     */
    private void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * The More content lives in the fragment placed in top_level_content; all view lookups below
     * go through it.
     */
    private MoreScreenFragment fragment() {
        return (MoreScreenFragment) screen.getSupportFragmentManager().findFragmentById(R.id.top_level_content);
    }

    private View view(int id) {
        return fragment().requireView().findViewById(id);
    }

    /**
     * Each source row is a layout that includes its own checkbox with the shared id
     * third_part_checkbox, so the row id must be resolved first.
     */
    private CheckBox row(int rowId) {
        return view(rowId).findViewById(R.id.third_part_checkbox);
    }

    /**
     * Idles the main looper so that work posted by the click runs, then takes the next started
     * intent off Robolectric's queue. Returns null when the click started nothing. Because the
     * intent is removed, each call sees only the activity started after the previous one.
     */
    private String clickAndFollow(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theRowsShowTheUserAndOpenTheirScreens() {
        assertEquals("Ann Lee", ((TextView) view(R.id.fragmentMore_profileOption)).getText().toString());
        // The calls run in sequence, and each one consumes its own intent, so every assertion
        // checks only its own row's target.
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
    public void inviteFriendsOpensTheHomeInfoPage() {
        view(R.id.fragmentMore_invite_friends).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UtilityActivity.class.getName(), next.getComponent().getClassName());

        // The page is built from the very intent the row started, so the fragment and its card
        // count come from the extras that the row put there.
        UtilityActivity page = Robolectric.buildActivity(UtilityActivity.class, next).setup().get();
        HomeInfoFragment info = (HomeInfoFragment) page.getSupportFragmentManager().getFragments().get(0);
        android.view.ViewGroup cards = info.requireView().findViewById(R.id.fragment_co2Balance_linearLayout);
        // One card is expected for each entry of the info_home_img_list array.
        assertEquals(app.getResources().obtainTypedArray(R.array.info_home_img_list).length(), cards.getChildCount());
    }

    @Test
    public void aTermsRowOpensTitleAndWebOverTheTab() {
        view(R.id.fragmentMore_termsAndConditions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebContentFragment web = (WebContentFragment) fragment().getChildFragmentManager().findFragmentByTag("TitleAndWeb");
        assertTrue(web.isAdded());
        // The web page opens as a child of the More fragment, and the bottom navigation is hidden
        // while it is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.bottomNavView).getVisibility());
    }

    @Test
    public void theSourcesComeFromTheServerAndCheckingFitbitOpensItsAuthorisation() {
        // With walking on manual, the manual row is expected to be disabled.
        assertFalse(row(R.id.fragmentMore_manual_walking).isEnabled());
        assertFalse(row(R.id.fragmentMore_fitbit).isChecked());

        // Checking the row does not switch the source; it only starts an ACTION_VIEW intent for
        // the provider's web page.
        row(R.id.fragmentMore_fitbit).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("www.fitbit.com", next.getData().getHost());
    }

    @Test
    public void fitbitsReturnLinkMakesFitbitTheWalkingSource() {
        // Delivering the return link as a new intent stands for the browser coming back to the
        // open screen. The one-second idle lets delayed main-looper work run before polling
        // starts.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("changers://auth/fitbit?code=c-1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> row(R.id.fragmentMore_fitbit).isChecked() && !row(R.id.fragmentMore_manual_walking).isChecked());

        assertTrue(row(R.id.fragmentMore_fitbit).isChecked());
        assertFalse(row(R.id.fragmentMore_manual_walking).isChecked());
        // Once another source holds walking, the manual row becomes enabled again.
        assertTrue(row(R.id.fragmentMore_manual_walking).isEnabled());
    }

    @Test
    public void switchingWalkingFromFitbitToMisfitAsksFirstAndOpensMisfitOnlyOnSwitch() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("changers://auth/fitbit?code=c-2")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> row(R.id.fragmentMore_fitbit).isChecked());

        row(R.id.fragmentMore_misfit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing may start before the user answers, and answering with the negative button must
        // leave both rows as they were.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(row(R.id.fragmentMore_fitbit).isChecked());
        assertFalse(row(R.id.fragmentMore_misfit).isChecked());

        row(R.id.fragmentMore_misfit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive answer starts the provider's page, and the row stays checked while
        // that page is open.
        assertEquals("api.misfitwearables.com", shadowOf(app).getNextStartedActivity().getData().getHost());
        // The accepted switch is not put back while Misfit's sign-in is open.
        assertTrue(row(R.id.fragmentMore_misfit).isChecked());
    }

    @Test
    public void emailSupportOpensAMailChooserAddressedToSupport() {
        view(R.id.fragmentMore_emailSupport).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The chooser wraps an ACTION_SEND intent with exactly one recipient.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void onlyTheTenthTapOnTheLogoOpensTheEventLog() {
        // Taps one to nine each start nothing, and clickAndFollow's null result confirms it.
        for (int tap = 1; tap < 10; tap++) {
            assertNull(clickAndFollow(R.id.fragmentMore_changersLogo));
        }
        view(R.id.fragmentMore_changersLogo).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EventLogActivity.class.getName(), next.getComponent().getClassName());

        // The log lists the sources the server has for the user.
        EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class, next).setup().get();
        log.findViewById(R.id.trackingSourcesButton).performClick();
        TextView text = log.findViewById(R.id.eventLog_log);
        // The line only appears after the log has fetched the sources from the server, so the test
        // polls for it before asserting.
        idleUntil(() -> text.getText().toString().contains("ACTIVITY_WALKING (10)  is tracked by MANUAL"));
        assertTrue(text.getText().toString().contains("ACTIVITY_WALKING (10)  is tracked by MANUAL"));
    }

    @Test
    public void theTrackingSourcesSectionShowsInTheTabAndOpensItsInfoOverIt() {
        TrackingSourcesFragmentBinding sources = DataBindingUtil.getBinding(
                fragment().getChildFragmentManager().findFragmentById(R.id.fragmentMore_trackingSources).requireView());
        assertEquals(View.VISIBLE, sources.title.getVisibility());
        assertFalse(sources.firstOption.checkEntryCheckbox.isChecked());

        sources.firstOption.checkEntrySettings.performClick();
        idleUntil(() -> fragment().getChildFragmentManager().findFragmentByTag("TitleAndWeb") != null);
        assertTrue(fragment().getChildFragmentManager().findFragmentByTag("TitleAndWeb").isAdded());
        // The page shows the info text.
        WebView page = fragment().getChildFragmentManager().findFragmentByTag("TitleAndWeb").requireView()
                .findViewById(R.id.title_and_web_webview);
        // The info page is loaded with loadDataWithBaseURL, and Robolectric's shadow records the
        // last call so its data can be searched for the info text.
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(app.getString(R.string.autotracking_info_text)));
    }

    /** The browser on a sign-in page: the page sends it on to the app's return link. */
    private static Uri signIn(Uri page) throws Exception {
        // Redirects are not followed because the Location header points at the app's own return
        // link, which OkHttp, an HTTP client, cannot fetch. The response is closed before the
        // header is read; headers are already held, and closing frees the connection.
        okhttp3.Response answer = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(ServerConfig.url(page.toString())).build()).execute();
        answer.close();
        return Uri.parse(answer.header("Location"));
    }

    /** The system hands the return link to the screen its filter names (the one open). */
    private void returnTo(Uri link) {
        // The BROWSABLE category is what a browser adds, so resolving it checks that the
        // manifest's filter routes the link to MoreScreenActivity before the link is delivered.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MoreScreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        controller.newIntent(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user's walking source in the server's list. */
    private TrackingSource serverWalkingSource() {
        // Reads the server's truth with the cached token, independently of the screen.
        ITrackingApi api = new WebClientBuilder(ServerConfig.url("https://activity.service.example/api/"))
                .createRetrofit(app).create(ITrackingApi.class);
        try {
            for (TrackingStatus status : api.listTrackingSources(BearerAuthHeaders.INSTANCE.bearerHeader(AuthTokenCache.instance.load()))
                    .execute().body().getData()) {
                // Returns the source of the first walking status, or null when the server lists
                // none. A failed call becomes an unchecked exception so it can be thrown from
                // inside the idleUntil lambda.
                if (status.getActivity() == TransactionType.ACTIVITY_WALKING) return status.getSource();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /** Waits until the server has this walking source and the row shows it (the rest of the screen reloaded). */
    private void awaitWalking(TrackingSource source, int rowId) {
        // Enum values are compared by identity. For GARMIN, the loop waits until the server says
        // GARMIN, the Garmin row is checked and the manual row is not. For MANUAL after a
        // disconnect, the given row must be unchecked and the manual row checked.
        idleUntil(() -> serverWalkingSource() == source && row(rowId).isChecked() == (source != TrackingSource.MANUAL)
                && row(R.id.fragmentMore_manual_walking).isChecked() == (source == TrackingSource.MANUAL));
        assertEquals(source, serverWalkingSource());
        assertEquals(source != TrackingSource.MANUAL, row(rowId).isChecked());
    }

    /** Unchecks a connected source's row and confirms; walking goes back to manual. */
    private void disconnect(int rowId) {
        // Clicking a checked source row asks for confirmation instead of disconnecting at once,
        // and the positive button is the one that goes ahead.
        row(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitWalking(TrackingSource.MANUAL, rowId);
    }

    @Test
    public void garminConnectsThroughItsOAuthPagesAndDisconnects() throws Exception {
        row(R.id.fragmentMore_garminWalking).performClick();
        // The browser intent is started after work the click posts, so the test polls with peek,
        // which leaves the intent queued, and only then takes it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("connect.garmin.com", page.getHost());

        // The test fetches the provider's sign-in page from the test server, then hands the
        // resulting return link back to the screen.
        returnTo(signIn(page));
        awaitWalking(TrackingSource.GARMIN, R.id.fragmentMore_garminWalking);

        disconnect(R.id.fragmentMore_garminWalking);
    }

    @Test
    public void misfitConnectsThroughItsSignInPageAndDisconnects() throws Exception {
        row(R.id.fragmentMore_misfit).performClick();
        returnTo(signIn(shadowOf(app).getNextStartedActivity().getData()));
        awaitWalking(TrackingSource.MISFIT, R.id.fragmentMore_misfit);

        disconnect(R.id.fragmentMore_misfit);
    }

    @Test
    public void runtasticsReturnLinkConnectsItAndItsRowShowsUntilDisconnected() throws Exception {
        // The row shows only while Runtastic is connected (the presenter's rule): the user comes from its sign-in page.
        assertEquals(View.GONE, view(R.id.fragmentMore_runtastic).getVisibility());
        // With no visible row to click, the test starts at the authenticate page directly; the
        // return link is what connects the source.
        returnTo(signIn(Uri.parse("https://activity.tracking.example/api/runtastic/authenticate")));
        awaitWalking(TrackingSource.RUNTASTIC, R.id.fragmentMore_runtastic);
        assertEquals(View.VISIBLE, view(R.id.fragmentMore_runtastic).getVisibility());

        disconnect(R.id.fragmentMore_runtastic);
        // After the disconnect returns walking to manual, the row is hidden again.
        assertEquals(View.GONE, view(R.id.fragmentMore_runtastic).getVisibility());
    }

    @Test
    public void googleFitConnectsOnceSignedInWithItsScopesAndDisconnects() throws Exception {
        // The device: Google Fit installed, the tracking permissions granted.
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        // The row's flow is expected to check for the installed Fit package and these permissions;
        // both are set up here on the shadow package manager and application.
        shadowOf(app.getPackageManager()).installPackage(fit);
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        row(R.id.fragmentMore_googleFitWalking).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The click starts the sign-in for a result, and the test expects request code 101 so that
        // the result can be routed back.
        assertEquals(101, signIn.requestCode);
        // Play services' sign-in hub keeps the account signed in with the fitness scopes asked for (play-services-auth's
        // store, which GoogleSignIn.getLastSignedInAccount reads) and answers the request.
        zbn signedIn = zbn.zbc(app);
        signedIn.zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.zaa("g1", null, "ann@example.org", "Ann Lee",
                "Ann", "Lee", null, System.currentTimeMillis() / 1000 + 3600, "g1", new HashSet<>(
                        new FitnessSyncManager(AuthTokenCache.instance).buildFitnessOptions().getImpliedScopes())));
        try {
            // RESULT_OK with an empty intent is delivered to the screen under the same request.
            shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
            awaitWalking(TrackingSource.GOOGLE_FIT, R.id.fragmentMore_googleFitWalking);

            disconnect(R.id.fragmentMore_googleFitWalking);
        } finally {
            // The finally block runs whether or not the assertions pass, so the stored account
            // never carries over into later tests in the same process.
            signedIn.zbd(); // signed out again
        }
    }
}
