/*
 * Shows the outcome of a purchased lottery the user did not win, listing each drawn prize with its
 * winners' first names. onCreate inflates the layout, wires up the close button and looks up the
 * purchased lottery, and then its lottery, in MarketplaceCache using the id from the intent
 * extras. If either lookup fails, the activity finishes inside onCreate, so onStart is never
 * reached. Otherwise onStart calls populateViews, which relies on the lottery set by loadLottery
 * to fill in the texts, the prize table and the image. Intents should come from createIntent so
 * that the extra key matches the one loadLottery reads.
 */
package com.zenrania.changers.view.marketplace.myvouchers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import coil.Coil
import coil.request.ImageRequest
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import java.util.concurrent.atomic.AtomicBoolean

class LotteryNotWonActivity : VoucherBaseActivity() {

    companion object {

        fun createIntent(context: Context, purchased: PurchasedLottery): Intent {
            val intent = Intent(context, LotteryNotWonActivity::class.java).apply {
                putExtra("PUCHASED_LOTTERY_ID", purchased.id)
            }

            return intent
        }
    }

    /**
     * Makes populateViews return at once if it is entered again while a render is in progress; it
     * is cleared at the end of each render.
     */
    private val renderGuard = AtomicBoolean(false)
    private lateinit var lottery: Lottery
    private lateinit var purchasedLottery: PurchasedLottery

    private fun populateViews() {

        if (renderGuard.getAndSet(true)) {
            return
        }

        // Message
        findViewById<StyleableTextView>(R.id.activity_lotterynotwon_message).apply {
            Sydalio.setText(this, translation.getString(R.string.lottery_all_winners_get_email))
        }

        // Title
        findViewById<StyleableTextView>(R.id.activity_lotterynotwon_title).apply {
            Sydalio.setText(this, translation.getString(R.string.lottery_winners_drawn))

        }

        // Button
        findViewById<StyleableButton>(R.id.activity_lotterynotwon_okButton).apply {
            Sydalio.setText(this, translation.getString(R.string.okay))
            setOnClickListener {
                finish()
            }
        }

        val layoutInflater = LayoutInflater.from(this@LotteryNotWonActivity)
        val table =
            findViewById<LinearLayout>(R.id.activity_lotterynotwon_prizesLayout).apply {
                // Cleared first so that repeated onStart calls do not stack duplicate prize rows.
                removeAllViews()
            }

        lottery.prizes?.forEachIndexed { i, prize ->
            val prizeNr = i + 1
            // A prize with no matching results gets no row, but prizeNr still follows list
            // position. If the second prize has no results, the third prize is still labelled 3.
            val results = lottery.lottery_result?.filter { it.lotteryPrizeId == prize.id }
            when {
                results != null && results.isNotEmpty() -> {
                    val itemView =
                        layoutInflater.inflate(
                            R.layout.item_lotterynotwon_prizes,
                            table,
                            false
                        )
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    val line1Label =
                        itemView.findViewById<AppCompatTextView>(R.id.item_lotterynotwon_prizes_line1)
                    val line2Label =
                        itemView.findViewById<AppCompatTextView>(R.id.item_lotterynotwon_prizes_line2)
                    Sydalio.setText(line1Label, translation.getFormattedString(R.string.s_prize, prizeNr.toString()))

                    val names = StringBuilder()
                    results.forEach {
                        names.append(it.firstname).append(", ")
                    }
                    // Drops the trailing ", " left by the loop, so "Ana, Ben, " becomes "Ana,
                    // Ben".
                    if (names.length > 1) {
                        names.setLength(names.length - 2)
                    }
                    Sydalio.setText(line2Label, names.toString())

                    table.addView(itemView, params)
                }
            }
        }

        // Lottery Image
        findViewById<AppCompatImageView>(R.id.activity_lotterynotwon_image).apply {
            val image_url = lottery.image
            val loader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(image_url)
                .target(this)
                .build()
            // The image loads asynchronously, so the render guard is cleared before the image
            // actually appears.
            loader.enqueue(request)
        }

        renderGuard.set(false)
    }

    private fun loadLottery() {

        val intent = intent
        // A null extras bundle gives a null id, while a bundle without the key gives 0L from
        // getLong.
        val purchasedLotteryId = intent?.extras?.getLong("PUCHASED_LOTTERY_ID")

        val purchasedLottery = MarketplaceCache.getPurchasedLotteryById(purchasedLotteryId)
            ?: run {
                finish()
                return
            }

        val lottery = MarketplaceCache.getLotteryById(purchasedLottery.lotteryId)
            ?: run {
                finish()
                return
            }

        this.purchasedLottery = purchasedLottery
        this.lottery = lottery
    }

    private fun setupCloseButton() {
        findViewById<StyleableImageButton>(R.id.activity_lotterynotwon_close).apply {
            setOnClickListener {
                finish()
            }
        }
    }

    /**
     * Back closes the screen just as the close and OK buttons do.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lotterynotwon_activity)
        setupCloseButton()
        loadLottery()
    }

    override fun onStart() {
        super.onStart()
        populateViews()
    }

    /**
     * Wraps the context with Sydalio here as well, matching the other screens.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}
