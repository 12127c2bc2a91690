/*
 * Shows one marketplace lottery and lets the user buy a ticket. The lottery is looked up in
 * MarketplaceCache by the id carried in the launching intent, and if it is not found the screen
 * closes at once. Otherwise the profile is read, and populateDetails fills the layout from the
 * lottery, using the profile's coin balance to decide whether the buy button is enabled. The buy
 * button opens a confirmation dialog whose positive button calls purchaseLottery. On success,
 * purchaseLottery refreshes the profile, stores the purchase and moves on to the confirmation
 * screen.
 */
package com.zenrania.changers.view.marketplace.offers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TableLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import coil.load
import coil.size.Scale

import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter

import kotlinx.android.synthetic.main.lotterydetails_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class LotteryDetailsActivity : BaseOfferActivity() {
    companion object Launcher {

        /**
         * Only the id is passed, under the same LOTTERY_ID key that loadLotteryFromIntent reads,
         * so the full Lottery must already be in MarketplaceCache when the activity starts.
         */
        fun createIntent(context: Context, lottery: Lottery): Intent =
            Intent(context, LotteryDetailsActivity::class.java).apply {
                putExtra("LOTTERY_ID", lottery.id)
            }
    }

    /**
     * Assigned only by loadLotteryFromIntent. The profile read and the click listeners that read
     * it are set up only after that call succeeds.
     */
    private lateinit var lottery: Lottery


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    /**
     * Closes the screen directly rather than going through the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupToolbar, which reaches toolbar views through
        // synthetic properties.
        setContentView(R.layout.lotterydetails_activity)

        setupWindow()
        setupToolbar()

        // The lottery must be loaded before the profile read starts, because both profile
        // callbacks that fill the screen read the lateinit lottery.
        if (loadLotteryFromIntent()) {
            // On success, or on an error that still has a cached profile, the details are filled.
            // On a plain error only the throwable is reported, and the views stay unfilled.
            ReadProfile(
                profileCallback,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                profileCache,
                SharedTimeStore,
                SequenceStoreImpl
            ).perform()
            setClickListeners()
        } else {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        ErrorReporter.instance.register(this, null)
    }


    private fun setClickListeners() {
        lottery_details_terms.setOnClickListener {
            startActivity(
                TitleAndWebActivity.createIntent(
                    this,
                    translation.formatSingle(com.zenrania.changers.allianz.R.string.offer_terms_title),
                    ViewUtils.wrapInHtml(lottery.terms)
                )
            )
        }
        // The builder is threaded inside out: title, then message, then positive button, then
        // negative button. Only the positive button starts a purchase, and cancel just dismisses.
        lottery_details_buyButton.setOnClickListener {
            Sydalio.setNegativeButton(
                Sydalio.setPositiveButton(
                    Sydalio.setMessage(
                        Sydalio.setTitle(
                            AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme_AlertDialogStyle)),
                            translation.formatSingle(
                                com.zenrania.changers.allianz.R.string.activity_offerDetails_purchaseConfirmationTitle
                            )
                        ),
                        translation.formatSingle(
                            com.zenrania.changers.allianz.R.string.offer_are_you_sure_lot
                        )
                    ),
                    translation.formatSingle(
                        com.zenrania.changers.allianz.R.string.button_buyLottery
                    )
                ) { dialog, id ->
                    purchaseLottery(lottery)
                    dialog.dismiss()
                },
                translation.formatSingle(
                    com.zenrania.changers.allianz.R.string.dialog_cancel
                )
            ) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    private val profileCallback = object : ReadEntity.ReadCallback<Profile> {
        override fun onSuccess(entity: Profile) {
            populateDetails(entity)
        }

        override fun onError(throwable: Throwable) {
            ErrorReporter.instance.handleThrowable(throwable)
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
            populateDetails(cachedVersion)
        }


    }


    private fun loadLotteryFromIntent(): Boolean {
        // With no extras the id is null. With extras but no key, getLong gives 0. Either value is
        // passed to the cache lookup as is.
        val id = intent?.extras?.getLong("LOTTERY_ID")
        // also assigns lottery only on a cache hit, so a true result means lottery is initialised.
        return MarketplaceCache.getLotteryById(id)?.also { lottery = it } != null
    }

    private fun populateDetails(profile: Profile) {
        // The profile arrives through a callback that may run after the activity has started
        // closing, and view updates are skipped then.
        if (isDestroyed || isFinishing) return
        // A null balance counts as zero, so the buy button stays disabled for any positive price.
        val gotSilverCoins = profile.user.recoins ?: 0.0

        val imageView = lottery_details_image
        val imageUrl = lottery.image
        imageView.load(imageUrl) {
            scale(Scale.FILL)
        }

        lottery_details_text.apply {
            Sydalio.setText(this, lottery.title)
        }

        lottery_details_price.apply {
            // The plural form is chosen from the price truncated to Int, so a price of 1.9 picks
            // the form for 1. The displayed number comes from NumberFormatter.formatWhole.
            Sydalio.setText(
                this,
                translation.formatRange(
                    com.zenrania.changers.allianz.R.plurals.s_coin_name,
                    lottery.price.toInt(),
                    NumberFormatter.formatWhole(lottery.price)
                )
            )
        }

        lottery_details_buyButton.apply {
            Sydalio.setText(
                this,
                translation.formatSingle(com.zenrania.changers.allianz.R.string.offer_buy)
            )
            // The button is enabled only when the balance covers the price: a price of 500.0 with
            // a balance of 499.5 disables it, and an equal balance enables it.
            isEnabled = lottery.price <= gotSilverCoins
        }


        lottery_details_terms.apply {
            Sydalio.setText(
                this, ValueFormatter.instance.parseHtml(
                    translation.formatSingle(com.zenrania.changers.allianz.R.string.voucher_link_terms)
                )
            )
        }

        lottery_details_description.apply {
            Sydalio.setText(this, translation.formatSingle(com.zenrania.changers.allianz.R.string.description))
        }

        val layoutInflater = LayoutInflater.from(this)
        // Adds one inflated row per prize. A null prize list adds nothing.
        lottery.prizes?.forEachIndexed { prizeIdx, prize ->
            val prizeView = layoutInflater.inflate(
                R.layout.item_lottery_prizes,
                lottery_details_prizesLayout,
                false
            )
            // The row is inflated with attachToRoot false, so it is attached below with these
            // explicit table params.
            val prizesLayoutParams = TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT
            )
            val prize_tv = prizeView.findViewById<AppCompatTextView>(R.id.item_lottery_prizes_prize)
            val prizeTitle_tv = prizeView.findViewById<AppCompatTextView>(R.id.item_lottery_prizes_title)
            val prizeQuantity_tv = prizeView.findViewById<AppCompatTextView>(R.id.item_lottery_prizes_quantity)
            // Prize labels are one-based: the prize at index 0 is labelled 1.
            Sydalio.setText(
                prize_tv,
                translation.formatWithUnit(com.zenrania.changers.allianz.R.string.s_prize, (prizeIdx + 1).toString())
            )
            Sydalio.setText(prizeTitle_tv, prize.prizeName)
            Sydalio.setText(
                prizeQuantity_tv,
                translation.formatWithUnit(com.zenrania.changers.allianz.R.string.s_x, prize.amount.toString())
            )
            lottery_details_prizesLayout.addView(prizeView, prizesLayoutParams)
        }

        // Runs last, after the prize rows, as the final step of filling the screen.
        setupLearnMoreWebView()
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun setupLearnMoreWebView() {
        val webView = lottery_details_learnMoreText
        // A null description loads an empty wrapped page instead of failing.
        webView.loadDataWithBaseURL(null, ViewUtils.wrapInHtml(lottery.description ?: ""), "text/html", "utf-8", null)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = false
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        webView.setHorizontalScrollBarEnabled(false)
        // Skips drawing until the web view has been measured, then stops listening
        webView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // A height of 0 means the web view has not been measured yet, so the listener
                // stays registered for the next frame.
                if (lottery_details_learnMoreText.measuredHeight != 0) {
                    lottery_details_learnMoreText.viewTreeObserver.removeOnPreDrawListener(this)
                }
                return false
            }
        })
    }

    private fun purchaseLottery(lottery: Lottery) {
        profileApi.purchaseLottery(
            lottery.id,
            object : BaseCallback<PurchasedLottery>(
            ) {
                override fun onSuccess(purchasedLottery: PurchasedLottery) {
                    prefs.let {
                        // Each successful purchase increases the age counter in prefs by one.
                        it.age += 1
                        it.age
                    }
                    // Forces a fresh profile read so the reduced coin balance is fetched. Its
                    // result is discarded through EmptyReadCallback, since this screen finishes
                    // right afterwards.
                    ReadProfile(
                        EmptyReadCallback(), CoroutineScope(Dispatchers.IO),
                        lifecycleScope, profileCache,
                        SharedTimeStore, SequenceStoreImpl,
                        forceRefresh = true
                    ).perform()
                    // The purchase is recorded in the cache before the confirmation screen opens,
                    // and that screen receives the same PurchasedLottery.
                    MarketplaceCache.addPurchasedLottery(purchasedLottery)
                    startActivity(LotteryPurchaseConfirmationActivity.createIntent(this@LotteryDetailsActivity, purchasedLottery))
                    // Finishing removes the details screen, so going back from the confirmation
                    // does not return to it.
                    finish()
                }
            })
    }

    private fun setupWindow() {
        // This flag lets the window paint the system bar backgrounds itself, which the navigation
        // bar colour set next depends on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = Color.BLACK
    }

    private fun setupToolbar() {
        // The toolbar becomes the action bar first, so the home-as-up calls below apply to it.
        setSupportActionBar(toolbar)
        Sydalio.setText(toolbar_title, translation.formatSingle(com.zenrania.changers.allianz.R.string.offer_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_back_white)
    }

}
