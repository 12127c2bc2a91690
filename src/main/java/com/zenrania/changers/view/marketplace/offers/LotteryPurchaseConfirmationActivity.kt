/*
 * Shows a confirmation screen for a purchased lottery lot. The lot id comes from the launching
 * intent, and both the lot and its lottery are looked up in MarketplaceCache; if either is
 * missing, the activity closes. onStart fills the views from those two objects and then starts an
 * asynchronous profile read whose callback shows the recoins balance. A shared AtomicBoolean stops
 * a second onStart from repopulating the views while that read is still pending. createIntent
 * writes the id under the same key that loadLottery reads.
 */
package com.zenrania.changers.view.marketplace.offers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.allianz.R as AllianzR
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.format.NumberFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class LotteryPurchaseConfirmationActivity : BaseActivity() {
    /**
     * Both lateinit fields are assigned only in loadLottery and then read by populateViews.
     */
    private lateinit var purchasedLottery: PurchasedLottery
    private lateinit var lottery: Lottery

    // Set while the views are being populated and the profile is being read
    private val started = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(AllianzR.layout.lotterypurchaseconfirmation_activity)
        configureWindow()
        setupToolbar()

        loadLottery()
    }

    private fun loadLottery() {
        val intent: Intent? = intent

        val extras: Bundle? = intent?.extras
        // A null intent or null extras gives a null id. An absent key yields getLong's default of
        // 0, which is passed to the cache lookup as is.
        val purchasedLotId: Long? = extras?.getLong(PURCHASED_LOT_ID)

        val purchasedLottery: PurchasedLottery? = MarketplaceCache
            .getPurchasedLotteryById(purchasedLotId)
        val lottery = MarketplaceCache
            .getLotteryById(purchasedLottery?.lotteryId)

        // Calling finish() inside onCreate makes Android skip onStart. So populateViews never
        // touches the uninitialised lateinit fields on this path.
        if (purchasedLottery == null || lottery == null) {
            finish()
            return
        }

        this.purchasedLottery = purchasedLottery
        this.lottery = lottery
    }

    override fun onStart() {
        super.onStart()

        // getAndSet returns the previous value. If a profile read is still in flight, onStart
        // returns without repopulating and starts no duplicate read. The callback clears the flag
        // once the balance is shown.
        if (started.getAndSet(true)) {
            return
        }

        populateViews()
    }

    private fun populateViews() {
        val readCallback = FunctionReadCallback<Profile> { callbackData ->
            if (isFinishing) {
                return@FunctionReadCallback
            }

            // A profile with no recoins value shows 0.
            val spent = callbackData.user.recoins ?: 0.0
            Sydalio.setText(getSpent(), NumberFormatter.formatDouble(spent))

            started.set(false)
        }

        Sydalio.setText(getCode(), purchasedLottery.code)
        Sydalio.setText(getTitleView(), lottery.title)
        Sydalio.setText(getMessage(), translation.formatSingle(AllianzR.string.we_have_saved_your_lot))
        Sydalio.setText(getOkay(), translation.formatSingle(AllianzR.string.okay))
        // GONE rather than INVISIBLE, so for non-global lotteries the image takes no layout space.
        getClimateLottery().visibility = if (lottery.isGlobal) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val endDate: String? = lottery.endDate
        // Joda's DateTime constructor parses the string as ISO-8601. A null endDate stays null,
        // and the date line is then set to an empty string.
        val endDateJoda: DateTime? = endDate?.let { DateTime(it) }

        // The text shows the day after the lottery's end date, in the locale's short date format,
        // inserted into the drawing_on_s translation.
        Sydalio.setText(getEndDate(), endDateJoda?.let {
            translation.formatWithUnit(
                AllianzR.string.drawing_on_s,
                it.plusDays(1).toString(DateTimeFormat.shortDate())
            )
        } ?: "")

        getOkay().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // The read is given an IO-dispatcher scope and the activity's lifecycleScope. Its result
        // is delivered only through readCallback.
        val readProfile = ReadProfile(
            readCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileCache,
            SharedTimeStore,
            SequenceStoreImpl
        )

        readProfile.perform()
    }

    private fun configureWindow() {
        val window: Window = getWindow()

        // This flag is required for setNavigationBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setNavigationBarColor(Color.BLACK)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        setToolbarColor(android.R.color.transparent)
        styleToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")
        supportActionBar?.setHomeAsUpIndicator(AllianzR.drawable.ic_ab_close_white)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    /**
     * Each of these getters calls findViewById on every use; no view reference is cached.
     */
    private fun getSpent(): StyleableTextView {
        return findViewById(R.id.activity_lotteryPurchaseConfirmation_wallet)
    }

    private fun getCode(): StyleableTextView {
        return findViewById(R.id.activity_lotteryPurchaseConfirmation_code)
    }

    private fun getTitleView(): StyleableTextView {
        return findViewById(R.id.activity_lotteryPurchaseConfirmation_title)
    }

    private fun getMessage(): StyleableTextView {
        return findViewById(R.id.activity_lotteryPurchaseConfirmation_message)
    }

    private fun getEndDate(): StyleableTextView {
        return findViewById(R.id.activity_lotteryPurchaseConfirmation_endDate)
    }

    private fun getOkay(): StyleableButton {
        return findViewById(R.id.activity_lotteryPurchaseConfirmation_okayButton)
    }

    private fun getClimateLottery(): AppCompatImageView {
        return findViewById(R.id.activity_lotteryPurchaseConfirmation_climatelottery)
    }

    companion object {
        private const val PURCHASED_LOT_ID: String = "PURCHASED_LOT_ID"

        /**
         * The id is stored under PURCHASED_LOT_ID, and loadLottery reads it back with getLong.
         * Callers should build the launching intent here so that the key matches.
         */
        fun createIntent(context: Context, purchasedLottery: PurchasedLottery): Intent {
            val intent = Intent(context, LotteryPurchaseConfirmationActivity::class.java)

            intent.putExtra(PURCHASED_LOT_ID, purchasedLottery.id)

            return intent
        }
    }
}
