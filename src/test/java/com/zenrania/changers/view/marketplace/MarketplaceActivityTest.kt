package com.zenrania.changers.view.marketplace

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.view.community.CommunityActivity
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersView2
import com.zenrania.changers.view.marketplace.myvouchers.PurchasedVoucherActivity
import com.zenrania.changers.view.marketplace.offers.LotteryDetailsActivity
import com.zenrania.changers.view.marketplace.offers.OffersView
import com.zenrania.changers.view.marketplace.offers.VoucherDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rewards tab and a voucher's purchase against the backend stand-in's MarketplaceRoutes. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceActivityTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    /** The rewards screens a test opened: closed after it, with the market listeners their pages left behind. */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun stop() {
        opened.forEach { it.pause().stop().destroy() }
        MarketplaceCache.listeners.snapshot().forEach(MarketplaceCache.listeners::remove)
        System.clearProperty("changers.server")
        server.stop()
        AuthTokenCache.write("")
        App.prefs.authenticationToken = ""
        // A profile read on the tab without a login marks the token invalid (FunctionReadCallback).
        App.prefs.isAuthenticationTokenInvalid = false
        ProfileDocumentMapper(App.couchbase).clear()
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
    }

    /** Idles the main looper while the web calls run, until [done] holds (or 15 s pass). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theRewardsTabOpensFromTheBottomNavigation() {
        val community = Robolectric.buildActivity(CommunityActivity::class.java).setup().get()
        community.findViewById<View>(R.id.bottomnav_rewards).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MarketplaceActivity::class.java.name, next.component!!.className)
        val rewards = Robolectric.buildActivity(MarketplaceActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rewards.supportFragmentManager.findFragmentById(R.id.top_level_content) is MarketplaceFragment)
    }

    /** Ann (Example Corp) logged in, her profile cached (ProfileRepository) while the server counts [recoins]. */
    private fun logIn(recoins: Double) {
        val retrofit = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
        val users = retrofit.create(IUserApi::class.java)
        users.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@examplecorp.example", "secret123", "green-commute", null, true, "")).execute()
        val token = users.logUserIn(IUserApi.LogUserInRequestData("ann@examplecorp.example", "secret123", null)).execute().body()!!.data!!.token!!
        AuthTokenCache.write(token)
        App.prefs.authenticationToken = token
        ann().addProperty("recoins", recoins)
        ProfileRepository(AuthTokenCache, App.couchbase, retrofit).read()
    }

    /**
     * Ann logged in while the server counted [cached] recoins; it now counts [now]. Opens the
     * 250-recoin voucher's screen from the market's cache, buys it through the confirmation dialog.
     */
    private fun buyGreenLunch(cached: Double, now: Double): VoucherDetailsActivity {
        logIn(cached)
        ann().addProperty("recoins", now)
        MarketplaceCache.fetchAvailableVouchersIfNeeded()
        idleUntil { MarketplaceCache.getVoucherById(52L) != null }
        val screen = Robolectric.buildActivity(VoucherDetailsActivity::class.java,
            VoucherDetailsActivity.createIntent(app, MarketplaceCache.getVoucherById(52L)!!)).setup().get()
        val buy = screen.findViewById<View>(R.id.voucher_details_buyButton)
        idleUntil { buy.isEnabled }
        buy.performClick()
        val confirmation = ShadowDialog.getLatestDialog() as AlertDialog
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowDialog.getLatestDialog() !== confirmation || screen.isFinishing }
        return screen
    }

    private fun ann() = server.state().users.values.first { it["email"].asString == "ann@examplecorp.example" }

    @Test
    fun buyingAVoucherTakesItsPriceAndShowsTheCode() {
        val screen = buyGreenLunch(cached = 300.0, now = 300.0)

        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PurchasedVoucherActivity::class.java.name, next.component!!.className)
        assertTrue(MarketplaceCache.getPurchasedVouchers().any { it.voucherId == 52L && it.code == "LUNCH-01" })
        assertEquals(50.0, ann()["recoins"].asDouble, 0.0)
    }

    /** The cached profile still says 300, but Ann has spent all but 50 elsewhere: the server's 422 ends in the app's message. */
    @Test
    fun buyingAVoucherWithTooFewRecoinsShowsTheAppsMessage() {
        val screen = buyGreenLunch(cached = 300.0, now = 50.0)

        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals(app.getString(R.string.webapi_error_not_enough_recoins_details), message)
        assertEquals(50.0, ann()["recoins"].asDouble, 0.0)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    /** The rows [list] shows now: each row's view and the text of its [title] view. */
    private fun rows(list: RecyclerView, title: Int): List<Pair<View, String>> =
        (0 until list.childCount).map { list.getChildAt(it) }.map { it to it.findViewById<TextView>(title).text.toString() }

    /** The rewards tab's page of this type, inside its view pager. */
    private inline fun <reified T : View> page(rewards: MarketplaceActivity): T =
        rewards.findViewById<ViewPager>(R.id.fragment_marketplace_viewpager).children.filterIsInstance<T>().first()

    /** Taps [row] and answers the screen that the tap started (anything started before is dropped). */
    private fun open(row: View): android.content.Intent {
        while (shadowOf(app).nextStartedActivity != null) continue
        row.performClick()
        return shadowOf(app).nextStartedActivity
    }

    /** The served offers for Ann's organisation: the running lottery first, then the vouchers in their order. */
    @Test
    fun theOffersListTheServedLotteryAndVouchersAndOpenTheirDetails() {
        logIn(120.0)
        val rewards = Robolectric.buildActivity(MarketplaceActivity::class.java).setup().also { opened += it }.get()
        val offers = page<OffersView>(rewards).findViewById<RecyclerView>(R.id.view_offers_recyclerView)
        idleUntil { rows(offers, R.id.offers_item_title).size == 3 }

        val rows = rows(offers, R.id.offers_item_title)
        assertEquals(listOf("City bike draw", "Bike service", "Green lunch"), rows.map { it.second })
        val lottery = open(rows[0].first)
        assertEquals(LotteryDetailsActivity::class.java.name, lottery.component!!.className)
        assertEquals(53L, lottery.getLongExtra("LOTTERY_ID", 0))
        val voucher = open(rows[2].first)
        assertEquals(VoucherDetailsActivity::class.java.name, voucher.component!!.className)
        assertEquals(52L, voucher.getLongExtra("VOUCHER_ID", 0))
    }

    /** A voucher Ann bought shows under her vouchers and opens its code screen. */
    @Test
    fun myVouchersListABoughtVoucherAndOpenItsCode() {
        buyGreenLunch(cached = 300.0, now = 300.0)
        val bought = MarketplaceCache.getPurchasedVouchers().first { it.voucherId == 52L && it.code == "LUNCH-01" }
        val rewards = Robolectric.buildActivity(MarketplaceActivity::class.java).setup().also { opened += it }.get()
        rewards.findViewById<View>(R.id.fragment_marketplace_vouchersSwitch).performClick()
        val mine = page<MyVouchersView2>(rewards).findViewById<RecyclerView>(R.id.view_myvouchers_recyclerView)
        idleUntil { rows(mine, R.id.myvouchers_item_title).isNotEmpty() }

        val row = rows(mine, R.id.myvouchers_item_title).first()
        assertEquals("Green lunch", row.second)
        val next = open(row.first)
        assertEquals(PurchasedVoucherActivity::class.java.name, next.component!!.className)
        assertEquals(bought.id, next.getLongExtra("PUCHASED_VOUCHER_ID", 0))
    }
}
