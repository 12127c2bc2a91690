/*
 * Exercises Home. open() logs a user into CommunityBackend, builds HomeActivity through a stored
 * ActivityController and waits until the wheel fragment has its walk button. Widgets are then
 * found by their fragment tags. Tests read widget texts, follow the intents Home starts, and drive
 * lifecycle steps through controller, which holds a value only after open() has run. Some tests
 * change server state first, by creating a user through IUserApi or adding a challenge to the
 * seeded list, and do so before open() so Home sees it on its first load.
 */
package com.zenrania.changers.view.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.tabs.TabLayout
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.repository.notification.UserPromptsRepository
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.view.challenge.ChallengeEndedActivity
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.manualentry.ManualEntryFragment
import com.zenrania.changers.view.qrcode.QrCodeFragment
import com.zenrania.changers.view.qrcode.QrCodeInviteFragment
import com.zenrania.changers.view.stats.StatisticsActivity
import com.zenrania.commonclient.format.NumberFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.time.LocalDate

/** Home (HomeActivity): its widgets, the wheel, the results that come back to it and its prompts, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var backend: CommunityBackend
    /**
     * Set by open(), so any test that calls controller must call open() first.
     */
    private lateinit var controller: ActivityController<HomeActivity>
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    @After
    fun stop() = backend.stop()

    /** Home opened for the logged-in user, once its widgets are built from the stand-in's answers. */
    private fun open(email: String): HomeActivity {
        backend.logIn(email)
        controller = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(app, false)).setup()
        val home = controller.get()
        // The walk button is present only once the wheel has been built from the user's data,
        // which makes it a sign that Home has settled.
        idleUntil { home.supportFragmentManager.findFragmentByTag("WheelView")?.view?.findViewById<View>(R.id.wheel_button_walk) != null }
        return home
    }

    private fun HomeActivity.widget(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTheWheelTheChallengeTheTreesAndTheStepsOfTheUser() {
        val home = open("tom@examplecorp.example")
        val wheel = home.widget("WheelView")!!.requireView()
        assertNotNull(wheel.findViewById(R.id.wheel_button_nutrition))
        assertNotNull(wheel.findViewById(R.id.wheel_button_consciousLiving))
        // The wheel shows only the categories this user has, so safety is absent while nutrition
        // and conscious living are present.
        assertNull(wheel.findViewById(R.id.wheel_button_safety))
        assertNotNull(home.widget("ChallengeView"))
        // Example Corp plants a tree per 10 km: Tom walked 3 km and a week of steps (49.8 km), and cycled 12 km.
        assertNotNull(home.widget("DonationWidget"))
        // The distances add up to 3 + 49.8 + 12 = 64.8 km, and whole trees at 10 km each give 6.
        assertEquals("6 trees planted by me", home.text(R.id.homeActivity_donationCountTrees))
        val steps = home.widget("StepsGoalView")!!.requireView().findViewById<TextView>(R.id.steps_average_count)
        idleUntil { steps.text.isNotEmpty() }
        // The seven daily counts sum to 66400, and 66400 / 7 is about 9485.7; using the app's own
        // formatter keeps rounding and grouping the same as on screen.
        assertEquals(NumberFormatter.formatWhole((9200 + 11800 + 7400 + 10500 + 6300 + 12400 + 8800) / 7.0), steps.text.toString())
    }

    @Test
    fun tappingTheEarthOfTheWheelOpensTheStatistics() {
        val home = open("tom@examplecorp.example")
        val earth = home.widget("WheelView")!!.requireView().findViewById<View>(R.id.wheel_earth_clicable)
        // Drains the activities Home started while opening, so the next one taken is the one the
        // tap starts.
        while (shadowOf(home).nextStartedActivity != null) Unit
        // A raw down and up pair reaches the view's touch handling the way a finger would, which
        // performClick does not.
        earth.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        earth.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val next = shadowOf(home).nextStartedActivity
        assertEquals(StatisticsActivity::class.java.name, next.component!!.className)
        val statistics = Robolectric.buildActivity(StatisticsActivity::class.java, next).setup().get()
        val years = statistics.findViewById<ViewGroup>(R.id.page_fragmentstatistics_yearSegmentedGroup)
        idleUntil { years.childCount > 0 }
        // Home finishes itself when it hands over to the statistics screen.
        assertTrue(home.isFinishing)
    }

    @Test
    fun theGlobalOrganisationShowsTheDonationAndTheInviteWidget() {
        val home = open("lea@example.net")
        // The global organisation gives 1 EUR per 10 recoins; Lea has earned none yet.
        assertEquals("0 € donated by me", home.text(R.id.homeActivity_donationCountTrees))
        // This organisation gets the invite widget and no challenge widget.
        assertNotNull(home.widget("InviteFriendsFragment"))
        assertNull(home.widget("ChallengeView"))
    }

    @Test
    fun theInviteWidgetOpensTheInvitePageWithTheReferralFiguresTheQrAndTheShare() {
        // A friend registered with Lea's referral: the global organisation rewards every 3 referrals with 50 coins.
        val users = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app).create(IUserApi::class.java)
        // The last field carries the referral code, and the user is created before open() so Home
        // reads one referral on its first load.
        users.createUser(IUserApi.CreateUserRequestData("Ida", "Voss", "ida@example.org", "Secret123", null, null, false, "lea503")).execute()
        val home = open("lea@example.net")
        // visible() attaches the window, so isShown can be true and the snackbar below can show.
        controller.visible()
        home.findViewById<View>(R.id.invitefriends_root).performClick()
        // Looked up again on each call, since the invite page exists only after the click and is
        // nested inside QrCodeFragment's child manager.
        val page = { (home.supportFragmentManager.findFragmentByTag(QrCodeFragment::class.simpleName)?.childFragmentManager?.findFragmentByTag("contents") as QrCodeInviteFragment?)?.view }
        // Waits for both the QR drawable and the referral progress, which arrive separately.
        idleUntil { page()?.let { it.findViewById<ImageView>(R.id.qrcodeinvite_qrcode).drawable != null && it.findViewById<ProgressBar>(R.id.qrcodeinvite_progressbar).progress > 0 } == true }
        val invite = page()!!
        assertTrue(invite.isShown)
        assertEquals(app.getString(R.string.qrcode_invitefriends_title), invite.findViewById<TextView>(R.id.qrcodeinvite_title).text.toString())
        // One referral gives a progress of 1, and 3 − 1 = 2 referrals remain before the 50-coin
        // reward named on the next line.
        assertEquals(1, invite.findViewById<ProgressBar>(R.id.qrcodeinvite_progressbar).progress)
        assertTrue(invite.findViewById<TextView>(R.id.qrcodeinvite_progressLabelLine1).text.contains("2"))
        assertTrue(invite.findViewById<TextView>(R.id.qrcodeinvite_progressLabelLine2).text.contains("50"))
        assertNotNull(invite.findViewById<ImageView>(R.id.qrcodeinvite_qrcode).drawable)
        invite.findViewById<View>(R.id.qrcodeinvite_shareLink).performClick()
        // The share goes through a chooser, and the real ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://api.service.example/r/lea503"))
        // Saved to Downloads, the QR opens from the snackbar in an image viewer that may read it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // As on a phone, Downloads lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Tapping download saves the QR and shows a snackbar whose action opens it.
        invite.findViewById<View>(R.id.qrcodeinvite_downloadIcon).performClick()
        idleUntil { home.findViewById<View>(R.id.snackbar_action) != null }
        home.findViewById<View>(R.id.snackbar_action).performClick()
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        // A content URI with FLAG_GRANT_READ_URI_PERMISSION lets another app read the file without
        // storage permission.
        assertEquals("content", viewer.data!!.scheme)
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        app.contentResolver.query(viewer.data!!, null, null, null, null)!!.use {
            // Querying the URI proves the file exists and is not empty.
            assertTrue(it.moveToFirst() && it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0)
        }
    }

    @Test
    fun aPlacePickedForTheManualEntryReachesItsForm() {
        val home = open("mia@examplecorp.example")
        val entry = home.widget("ManualEntryView")!!.requireView()
        entry.findViewById<TabLayout>(R.id.view_manualentry_tabLayout).getTabAt(1)!!.select()
        // Tab 1 is the car page; the view comes from the pager's adapter so the test types into
        // the same form that Home keeps.
        val car = (entry.findViewById<ViewPager>(R.id.view_manualentry_viewPager).adapter as ManualEntryFragment.TransportPagerAdapter).getCarView()
        car.findViewById<View>(R.id.manualEntry_from).performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        // The place picker is started for a result with request code 30, and the reply below is
        // sent back under it.
        assertEquals(30, picker.requestCode)
        // Home is stopped while the picker shows, and started again before the result arrives.
        controller.pause().stop().restart()
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(Autocomplete.EXTRA_PLACE, Place("p1", "Alexanderplatz", LatLng(52.5219, 13.4132), "10178 Berlin")))
        controller.resume()
        // Time for a rebuild of the widgets, which would drop the form the result filled in.
        val settled = System.currentTimeMillis() + 3000
        // Waits 3 seconds of wall time, because nothing visible marks the end of a rebuild.
        idleUntil { System.currentTimeMillis() > settled }
        assertEquals("Alexanderplatz", car.findViewById<TextView>(R.id.manualEntry_from).text.toString())
        // The form must still hold the place and still be attached, not merely have been filled
        // before being replaced.
        assertTrue(car.isAttachedToWindow)
    }

    @Test
    fun aPromptTheServerHoldsOpensItsScreenOnceAndIsMarkedSeen() {
        // A new member of Example Corp (recognition programme) with no verified company email.
        val users = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app).create(IUserApi::class.java)
        // The user is created before open(), so the prompt is waiting on the server when Home
        // first loads.
        users.createUser(IUserApi.CreateUserRequestData("Ida", "Voss", "ida@example.org", "Secret123", "green-commute", null, false, "")).execute()
        open("ida@example.org")
        // peek does not consume the intent, so the nextStartedActivity call below can still take
        // it.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == RecognitionProgramIntro::class.java.name }
        val intro = Robolectric.buildActivity(RecognitionProgramIntro::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Take part", intro.findViewById<TextView>(R.id.organisationdetails_title).text.toString())
        val prompts = UserPromptsRepository(AuthTokenCache, RetrofitProvider.sstRetrofit)
        // Opening the prompt's screen marks it seen, so the server then returns no prompts for
        // this user.
        idleUntil { prompts.read().isEmpty() }
        assertTrue(prompts.read().isEmpty())
    }

    @Test
    fun aChallengeThatEndedLatelyOpensItsEndedScreenFromHome() {
        // Example Corp's newest challenge ended yesterday.
        val challenges = backend.state().seedList("challenges")
        // A deep copy of the first challenge with a new id spans from 10 days ago to yesterday,
        // which makes it one that has just ended.
        challenges.add(challenges[0].asJsonObject.deepCopy().apply {
            addProperty("id", 35)
            addProperty("start_date", LocalDate.now().minusDays(10).toString())
            addProperty("end_date", LocalDate.now().minusDays(1).toString())
        })
        open("mia@examplecorp.example")
        idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == ChallengeEndedActivity::class.java.name }
        val ended = Robolectric.buildActivity(ChallengeEndedActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The ended screen must actually be showing, not merely started.
        assertTrue(ended.window.decorView.isShown)
    }
}
