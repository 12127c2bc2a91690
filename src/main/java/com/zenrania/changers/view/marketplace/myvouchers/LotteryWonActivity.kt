/*
 * Shows the screen a user sees after winning a lottery. It reads a purchased-lottery id from the
 * launching intent and looks that purchase and its lottery up in MarketplaceCache, closing the
 * screen if either is missing. When the profile read completes, it fills in translated texts,
 * lists the prizes this user won, loads the lottery image and sets up the redeem button. The
 * profileRequested flag, set in onStart and cleared in onProfileLoaded, keeps profile reads from
 * overlapping.
 */
package com.zenrania.changers.view.marketplace.myvouchers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import coil.load
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ViewUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.lotterywon_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class LotteryWonActivity : BaseActivity() {

	companion object {
		private const val PUCHASED_LOTTERY_ID = "PUCHASED_LOTTERY_ID"
		/**
		 * Only the id travels in the intent, so the purchase must still be in MarketplaceCache
		 * when the screen opens.
		 */
		fun createIntent(context: Context, purchasedLottery: PurchasedLottery) = Intent(context, LotteryWonActivity::class.java).apply {
			putExtra(PUCHASED_LOTTERY_ID, purchasedLottery.id)
		}
	}

	private var purchasedLottery: PurchasedLottery? = null
	/**
	 * Assigned only when both cache lookups succeed, so reading it before then throws.
	 */
	private lateinit var lottery: Lottery
	// Set while a profile request is pending, so onStart does not start a second one
	private val profileRequested = AtomicBoolean(false)

	override fun onBackPressed() {
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.lotterywon_activity)

		configureWindow()
		setupToolbar()
		loadPurchasedLottery()
	}

	override fun onStart() {
		super.onStart()

		// getAndSet returns the old value, so if a read is still pending, a second onStart returns
		// here without starting another.
		if (profileRequested.getAndSet(true))
			return

		ReadProfile(
			FunctionReadCallback { profile: Profile ->
				if (!isFinishing)
					onProfileLoaded(profile)
			},
			CoroutineScope(Dispatchers.IO), lifecycleScope, profileCache, SharedTimeStore, SequenceStoreImpl
		).perform()
	}

	override fun attachBaseContext(newBase: Context) {
		super.attachBaseContext(Sydalio.wrap(newBase))
	}

	private fun configureWindow() {
		window.run {
			addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			navigationBarColor = Color.BLACK
		}
	}

	private fun setupToolbar() {
		setToolbarColor(R.color.white)
		setLightStatusBar()
		Sydalio.setText(toolbar_title, "")
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_close_darkgray)
		supportActionBar?.title = ""
	}

	private fun loadPurchasedLottery() {
		// Bundle.getLong returns 0 for a missing key, while missing extras pass null to the
		// lookup.
		val purchasedLottery = MarketplaceCache.getPurchasedLotteryById(intent?.extras?.getLong(PUCHASED_LOTTERY_ID))
		if (purchasedLottery == null) {
			finish()
			return
		}

		val lottery = MarketplaceCache.getLotteryById(purchasedLottery.lotteryId)
		if (lottery == null) {
			finish()
			return
		}

		this.purchasedLottery = purchasedLottery
		this.lottery = lottery
	}

	private fun onProfileLoaded(profile: Profile) {
		Sydalio.setText(activity_lotterywon_title, translation.formatSingle(R.string.lottery_you_have_won))
		// A profile without a first name gets an empty string in the message.
		Sydalio.setText(activity_lotterywon_message, translation.formatWithUnit(R.string.lottery_you_have_won_message, profile.user.firstname ?: ""))
		activity_lotterywon_okButton.run {
			Sydalio.setText(this, translation.formatSingle(R.string.lottery_get_your_prize))
			setOnClickListener {
				// The lottery's howTo text is wrapped as HTML and shown under a translated title.
				startActivity(TitleAndWebActivity.createIntent(this@LotteryWonActivity, translation.formatSingle(R.string.how_to_use_this_lot), ViewUtils.wrapInHtml(lottery.howTo)))
			}
		}

		Sydalio.setText(activity_lotterywon_buttonLabel, translation.formatSingle(R.string.lottery_won_click_button_to_redeem))

		val inflater = LayoutInflater.from(this)
		// Keeps only the results that belong to this user. A null result list leaves prizesList
		// null, so no rows are added.
		val prizesList = lottery.lottery_result?.filter { it.userId == profile.user.id }
		// Clears rows from an earlier profile load so a repeated load does not show them twice.
		activity_lotterywon_prizesLayout.removeAllViews()
		prizesList?.forEach { lotteryResult ->
			val lotteryPrize = lottery.prizes?.firstOrNull { x -> x.id == lotteryResult.lotteryPrizeId }
			// Results whose prize id matches no prize are skipped. For example, a prize at index 2
			// of lottery.prizes gets the label 3.
			if (lotteryPrize != null) {
				val layout = inflater.inflate(R.layout.item_lotterywon_prizes, activity_lotterywon_prizesLayout, false)
				val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				val line1 = layout.findViewById<AppCompatTextView>(R.id.item_lotterywon_prizes_line1)
				val line2 = layout.findViewById<AppCompatTextView>(R.id.item_lotterywon_prizes_line2)

				// The label is the prize's position in the lottery's prize list, so it shows the
				// rank of the prize that was won.
				Sydalio.setText(line1, translation.formatWithUnit(R.string.s_prize, "${(lottery.prizes?.indexOf(lotteryPrize) ?: 0) + 1}"))
				Sydalio.setText(line2, lotteryPrize.prizeName)
				activity_lotterywon_prizesLayout.addView(layout, params)
			}
		}

		activity_lotterywon_image.load(lottery.image)
		// Clearing the flag lets the next onStart read the profile again and refresh the screen.
		profileRequested.set(false)
	}

}
