package com.zenrania.changers.view.marketplace

import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonNull
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.marketplace.LotteryMapper
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.view.community.CommunityActivity
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.service.webapi.marketplace.MarketplaceApi
import com.zenrania.changers.view.marketplace.myvouchers.LotteryNotWonActivity
import com.zenrania.changers.view.marketplace.myvouchers.LotteryWonActivity
import com.zenrania.changers.view.marketplace.myvouchers.MyLotsView
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersView
import com.zenrania.changers.view.marketplace.myvouchers.PurchasedVoucherActivity
import com.zenrania.changers.view.marketplace.offers.LotteryDetailsActivity
import com.zenrania.changers.view.marketplace.offers.LotteryPurchaseConfirmationActivity
import com.zenrania.changers.view.marketplace.offers.OffersView
import com.zenrania.changers.view.marketplace.offers.VoucherDetailsActivity
import com.zenrania.commonclient.format.NumberFormatter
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
import java.io.File
import java.time.LocalDate
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil

/** The rewards tab and a voucher's purchase against the backend stand-in's MarketplaceRoutes. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceActivityTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    /** The rewards screens a test opened: closed after it, with the market listeners their pages left behind. */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun stop() {
        opened.forEach { it.pause().stop().destroy() }
        MarketplaceCache.listeners.snapshot().forEach(MarketplaceCache.listeners::remove)
        backend.stop()
        // A profile read on the tab without a login marks the token invalid (FunctionReadCallback).
        App.prefs.isAuthenticationTokenInvalid = false
    }

    /** Idles the main looper while the web calls run, until [done] holds (or 15 s pass). */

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

    /** Ann (Example Corp) logged in as the login leaves the device, while the server counts [recoins]. */
    private fun logIn(recoins: Double) {
        account("Ann", "ann@examplecorp.example")
        ann().addProperty("recoins", recoins)
        backend.logIn("ann@examplecorp.example")
    }

    /**
     * Ann logged in while the server counted [cached] recoins; it now counts [now]. Opens the
     * voucher's screen (the 250-recoin lunch unless told) from the market's cache, buys it through
     * the confirmation dialog.
     */
    private fun buyGreenLunch(cached: Double, now: Double, voucher: Long = 52L): VoucherDetailsActivity {
        logIn(cached)
        ann().addProperty("recoins", now)
        MarketplaceCache.fetchAvailableVouchersIfNeeded()
        idleUntil { MarketplaceCache.getVoucherById(voucher) != null }
        val screen = Robolectric.buildActivity(VoucherDetailsActivity::class.java,
            VoucherDetailsActivity.createIntent(app, MarketplaceCache.getVoucherById(voucher)!!)).setup().get()
        buy(screen.findViewById(R.id.voucher_details_buyButton)) { screen.isFinishing }
        return screen
    }

    /** Taps [buy] once it is enabled and confirms the purchase dialog, until [done] or the dialog goes. */
    private fun buy(buy: View, done: () -> Boolean) {
        idleUntil { buy.isEnabled }
        buy.performClick()
        val confirmation = ShadowDialog.getLatestDialog() as AlertDialog
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowDialog.getLatestDialog() !== confirmation || done() }
    }

    /** Registers an Example Corp member and answers their token. */
    private fun account(firstname: String, email: String): String {
        val users = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app).create(IUserApi::class.java)
        users.createUser(IUserApi.CreateUserRequestData(firstname, "Lee", email, "Secret123", "green-commute", null, true, "")).execute()
        return users.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!
    }

    private fun ann() = backend.state().users.values.first { it["email"].asString == "ann@examplecorp.example" }

    @Test
    fun buyingAVoucherTakesItsPriceAndShowsTheCode() {
        val screen = buyGreenLunch(cached = 300.0, now = 300.0)

        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PurchasedVoucherActivity::class.java.name, next.component!!.className)
        assertTrue(MarketplaceCache.getPurchasedVouchers().any { it.voucherId == 52L && it.code == "LUNCH-01" })
        assertEquals(50.0, ann()["recoins"].asDouble, 0.0)
        val code = Robolectric.buildActivity(PurchasedVoucherActivity::class.java, next).setup().get()
        assertEquals("LUNCH-01", code.findViewById<TextView>(R.id.activity_purchasedvoucher_code).text.toString())
    }

    /** A voucher shown as a QR code: the stand-in's QR image, the code under it (copied on a tap), and the QR shared as a file. */
    @Test
    fun aBoughtQrVoucherShowsItsCodeAndQrAndSharesIt() {
        val details = buyGreenLunch(cached = 300.0, now = 300.0, voucher = 51L)
        val screen = Robolectric.buildActivity(PurchasedVoucherActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        val qr = screen.findViewById<ImageView>(R.id.activity_purchasedvoucher_image)
        idleUntil { qr.drawable != null }
        assertTrue(qr.drawable != null)
        val code = screen.findViewById<TextView>(R.id.activity_purchasedvoucher_code)
        assertEquals("0001", code.text.toString())
        code.performClick()
        assertEquals("0001", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        screen.findViewById<View>(R.id.activity_purchasedvoucher_shareQrcode).performClick()
        var share: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { share = it } != null }
        assertEquals(Intent.ACTION_SEND, share!!.action)
        val image = share!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zenrania.changers.allianz.provider", image.authority)
        assertTrue(File(app.cacheDir, image.path!!.removePrefix("/cache/")).length() > 0)
    }

    /** Buys a lot of the seed's lottery on its screen, as Ann (logged in with [recoins]): answers the confirmation screen. */
    private fun buyALot(recoins: Double): LotteryPurchaseConfirmationActivity {
        logIn(recoins)
        MarketplaceCache.fetchAvailableLotteriesIfNeeded()
        idleUntil { MarketplaceCache.getLotteryById(53L) != null }
        val details = Robolectric.buildActivity(LotteryDetailsActivity::class.java,
            LotteryDetailsActivity.createIntent(app, MarketplaceCache.getLotteryById(53L)!!)).setup().get()
        buy(details.findViewById(R.id.lottery_details_buyButton)) { details.isFinishing }
        return Robolectric.buildActivity(LotteryPurchaseConfirmationActivity::class.java, shadowOf(details).nextStartedActivity)
            .setup().also { opened += it }.get()
    }

    /** The lottery's end date passes: the market fetches it drawn; the lots page opens the screen of Ann's result. */
    private fun afterTheDraw(): Intent {
        backend.state().seedList("lotteries")[0].asJsonObject.addProperty("end_date", LocalDate.now().minusDays(1).toString())
        val before = MarketplaceCache.getLotteryById(53L) // an earlier test's copy may be cached
        MarketplaceCache.fetchAvailableLotteriesIfNeeded()
        idleUntil { MarketplaceCache.getLotteryById(53L).let { it !== before && it?.lottery_result != null } }
        val rewards = Robolectric.buildActivity(MarketplaceActivity::class.java).setup().also { opened += it }.get()
        rewards.findViewById<View>(R.id.fragment_marketplace_lotsSwitch).performClick()
        val lots = page<MyLotsView>(rewards).findViewById<RecyclerView>(R.id.view_myvouchers_recyclerView)
        idleUntil { rows(lots, R.id.mylots_item_title).isNotEmpty() }
        return open(rows(lots, R.id.mylots_item_title).single().first)
    }

    @Test
    fun aLotIsBoughtAndAfterTheDrawItsOnlyHolderSeesTheWonScreen() {
        val confirmation = buyALot(recoins = 120.0)
        val code = confirmation.findViewById<TextView>(R.id.activity_lotteryPurchaseConfirmation_code).text.toString()
        assertEquals(MarketplaceCache.getPurchasedLotteries().single { it.lotteryId == 53L }.code, code)
        assertEquals(100.0, ann()["recoins"].asDouble, 0.0)

        val next = afterTheDraw()
        assertEquals(LotteryWonActivity::class.java.name, next.component!!.className)
        val won = Robolectric.buildActivity(LotteryWonActivity::class.java, next).setup().also { opened += it }.get()
        val prizes = won.findViewById<ViewGroup>(R.id.activity_lotterywon_prizesLayout)
        idleUntil { prizes.childCount > 0 }
        assertEquals("City bike", prizes.getChildAt(0).findViewById<TextView>(R.id.item_lotterywon_prizes_line2).text.toString())
    }

    /** A new lottery served with no end date yet keeps none in the app's store, which the market reads after a restart. */
    @Test
    fun aLotteryServedWithNoEndDateIsStoredWithNone() {
        val lotteries = backend.state().seedList("lotteries")
        lotteries.add(lotteries[0].asJsonObject.deepCopy().apply { addProperty("id", 54L); add("end_date", JsonNull.INSTANCE) })
        logIn(120.0)
        MarketplaceCache.fetchAvailableLotteriesIfNeeded()
        idleUntil { MarketplaceCache.getLotteryById(54L) != null }
        assertEquals(null, LotteryMapper(App.couchbase).findById(54L)!!.endDate)
    }

    /** Ben buys the second lot; the draw (seeded with the lottery's id) gives him the one prize. */
    @Test
    fun aLotThatDidNotWinShowsTheNotWonScreenWithTheWinner() {
        buyALot(recoins = 120.0)
        val ben = account("Ben", "ben@examplecorp.example")
        backend.state().users.values.first { it["firstname"].asString == "Ben" }.addProperty("recoins", 20.0)
        WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(MarketplaceApi::class.java).purchaseLottery(BearerAuthHeaders.bearerHeader(ben), 53L).execute()

        val next = afterTheDraw()
        assertEquals(LotteryNotWonActivity::class.java.name, next.component!!.className)
        val notWon = Robolectric.buildActivity(LotteryNotWonActivity::class.java, next).setup().also { opened += it }.get()
        val prizes = notWon.findViewById<ViewGroup>(R.id.activity_lotterynotwon_prizesLayout)
        assertEquals("Ben", prizes.getChildAt(0).findViewById<TextView>(R.id.item_lotterynotwon_prizes_line2).text.toString())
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

    /** The served offers for Ann's organisation, with their prices: the running lottery first, then the vouchers in their order. */
    @Test
    fun theOffersListTheServedLotteryAndVouchersAndOpenTheirDetails() {
        logIn(120.0)
        val rewards = Robolectric.buildActivity(MarketplaceActivity::class.java).setup().also { opened += it }.get()
        val offers = page<OffersView>(rewards).findViewById<RecyclerView>(R.id.view_offers_recyclerView)
        idleUntil { rows(offers, R.id.offers_item_title).size == 3 }

        val rows = rows(offers, R.id.offers_item_title)
        assertEquals(listOf("City bike draw", "Bike service", "Green lunch"), rows.map { it.second })
        // the prices in the app's own coin plural (the stand-in serves no translation of it)
        assertEquals(listOf("20 Recoins", "100 Recoins", "250 Recoins"), rows(offers, R.id.offers_item_price).map { it.second })
        val lottery = open(rows[0].first)
        assertEquals(LotteryDetailsActivity::class.java.name, lottery.component!!.className)
        assertEquals(53L, lottery.getLongExtra("LOTTERY_ID", 0))
        val voucher = open(rows[2].first)
        assertEquals(VoucherDetailsActivity::class.java.name, voucher.component!!.className)
        assertEquals(52L, voucher.getLongExtra("VOUCHER_ID", 0))
    }

    /** Mia (40 recoins in the seed) buys a lot of the 20-recoin City bike draw from the Rewards tab, opened from Home: its code, her balance less the price, her lots list it. */
    @Test
    fun aLotBoughtFromTheRewardsTabShowsItsCodeAndTheBalanceLeftAndIsListedInMyLots() {
        backend.logIn("mia@examplecorp.example")
        CommunityBackend.openHome().findViewById<View>(R.id.bottomnav_rewards).performClick()
        val tab = Robolectric.buildActivity(MarketplaceActivity::class.java, generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == MarketplaceActivity::class.java.name }).setup().also { opened += it }
        val rewards = tab.get()
        val offers = page<OffersView>(rewards).findViewById<RecyclerView>(R.id.view_offers_recyclerView)
        idleUntil { rows(offers, R.id.offers_item_title).any { it.second == "City bike draw" } }
        val draw = open(rows(offers, R.id.offers_item_title).first { it.second == "City bike draw" }.first)
        tab.pause()
        val details = Robolectric.buildActivity(LotteryDetailsActivity::class.java, draw).setup().get()
        buy(details.findViewById(R.id.lottery_details_buyButton)) { details.isFinishing }
        // The purchase re-reads the profile in the background; the confirmation shows the stored balance once it is saved.
        idleUntil { ProfileDocumentMapper(App.couchbase).findAll().firstOrNull()?.user?.recoins == 20.0 }
        val confirmation = Robolectric.buildActivity(LotteryPurchaseConfirmationActivity::class.java, shadowOf(details).nextStartedActivity)
            .setup().also { opened += it }.get()
        assertTrue(confirmation.findViewById<TextView>(R.id.activity_lotteryPurchaseConfirmation_code).text.startsWith("LOT-"))
        val wallet = confirmation.findViewById<TextView>(R.id.activity_lotteryPurchaseConfirmation_wallet)
        idleUntil { wallet.text.isNotEmpty() }
        assertEquals(NumberFormatter.formatDouble(20.0), wallet.text.toString())

        confirmation.findViewById<View>(R.id.activity_lotteryPurchaseConfirmation_okayButton).performClick()
        tab.resume()
        rewards.findViewById<View>(R.id.fragment_marketplace_lotsSwitch).performClick()
        val lots = page<MyLotsView>(rewards).findViewById<RecyclerView>(R.id.view_myvouchers_recyclerView)
        idleUntil { rows(lots, R.id.mylots_item_title).isNotEmpty() }
        assertEquals(listOf("City bike draw"), rows(lots, R.id.mylots_item_title).map { it.second })
    }

    /** A voucher Ann bought shows under her vouchers and opens its code screen. */
    @Test
    fun myVouchersListABoughtVoucherAndOpenItsCode() {
        buyGreenLunch(cached = 300.0, now = 300.0)
        val bought = MarketplaceCache.getPurchasedVouchers().first { it.voucherId == 52L && it.code == "LUNCH-01" }
        val rewards = Robolectric.buildActivity(MarketplaceActivity::class.java).setup().also { opened += it }.get()
        rewards.findViewById<View>(R.id.fragment_marketplace_vouchersSwitch).performClick()
        val mine = page<MyVouchersView>(rewards).findViewById<RecyclerView>(R.id.view_myvouchers_recyclerView)
        idleUntil { rows(mine, R.id.myvouchers_item_title).isNotEmpty() }

        val row = rows(mine, R.id.myvouchers_item_title).first()
        assertEquals("Green lunch", row.second)
        val next = open(row.first)
        assertEquals(PurchasedVoucherActivity::class.java.name, next.component!!.className)
        assertEquals(bought.id, next.getLongExtra("PUCHASED_VOUCHER_ID", 0))
    }
}
