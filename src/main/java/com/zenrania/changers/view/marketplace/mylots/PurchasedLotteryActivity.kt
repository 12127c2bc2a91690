/*
 * Shows a lottery the user holds lots in, from an intent that carries only the lottery id and the
 * number of lots held. createIntent packs those two values. onCreate looks the lottery up in
 * MarketplaceCache by that id and closes the screen when it is not there. Otherwise it fills the
 * title, lot count and description, and queues the picture for loading.
 */
package com.zenrania.changers.view.marketplace.mylots

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.view.customviews.StyleableTextView

/**
 * A lottery the user holds lots in and that is not drawn yet: its picture, title, the number of
 * lots held and its description. MyLotsView opens it for lotteries still open.
 */
class PurchasedLotteryActivity : PurchasedLotteryActivityBase() {

    companion object {
        private const val EXTRA_LOTTERY = "LOTTERY"
        private const val EXTRA_LOT_COUNT = "LOT_COUNT"

        /**
         * Only the id and purchased.size go into the intent, so the lottery must still be in
         * MarketplaceCache when the screen starts; for example, three purchases show a lot count
         * of 3.
         */
        fun createIntent(context: Context, lottery: Lottery, purchased: List<PurchasedLottery>): Intent =
            Intent(context, PurchasedLotteryActivity::class.java).apply {
                putExtra(EXTRA_LOTTERY, lottery.id)
                putExtra(EXTRA_LOT_COUNT, purchased.size)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.purchasedlottery_activity)
        // If the extra is absent, -1L is the lookup key, and the screen closes unless the cache
        // holds a lottery with that id.
        val lottery = com.zenrania.changers.marketplace.cache.MarketplaceCache.getLotteryById(intent.getLongExtra(EXTRA_LOTTERY, -1L))
        if (lottery == null) {
            // Returning right after finish keeps the rest of onCreate from reading a null lottery.
            finish()
            return
        }
        Sydalio.setText(findViewById<StyleableTextView>(R.id.activity_purchasedlottery_title), lottery.title)
        // A missing count shows as 0, passed as a string into your_lots_s.
        Sydalio.setText(findViewById<StyleableTextView>(R.id.activity_purchasedlottery_lots),
            getString(R.string.your_lots_s, intent.getIntExtra(EXTRA_LOT_COUNT, 0).toString()))
        // A null description is shown as empty text.
        Sydalio.setText(findViewById<StyleableTextView>(R.id.activity_purchasedlottery_description), lottery.description ?: "")
        // Coil loads lottery.image into the view through a queued request, so the picture can
        // appear after onCreate returns.
        findViewById<ImageView>(R.id.activity_purchasedlottery_image).let { image ->
            Coil.imageLoader(this).enqueue(ImageRequest.Builder(this).data(lottery.image).target(image).build())
        }
    }
}
