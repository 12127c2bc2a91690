/*
 * Binds a list of lotteries, each paired with the user's purchased lots, into recycler cards. The
 * adapter holds the list as given and hands each pair to a view holder. The holder shows the
 * title, lot count, drawing date and image, and colours the card by drawing status and win. It
 * forwards clicks to the optional listener along with the card's views, so a caller can animate
 * them.
 */
package com.zenrania.changers.view.marketplace.myvouchers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.size.Scale
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.commonclient.network.Translator

import kotlin.Pair

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class MyLotteriesAdapter(
        values: List<Pair<Lottery, List<PurchasedLottery>>>,
        private val listener: MyLotsView.LotteryClickListener?,
        private val profile: Profile,
        private val translation: Translator
) : RecyclerView.Adapter<MyLotteriesAdapter.LotteryViewHolder>() {

    /**
     * Kept as passed, so changes to the list need the owner to notify the adapter.
     */
    private val lotteries = values

    override fun onBindViewHolder(holder: LotteryViewHolder, position: Int) {
        holder.bind(lotteries[position], profile, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LotteryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mylots, parent, false)
        // Each holder gets the translator so bind can format its localized strings.
        return LotteryViewHolder(view, translation)
    }

    override fun getItemCount(): Int {
        return lotteries.size
    }

    class LotteryViewHolder(view: View, private val translation: Translator) : RecyclerView.ViewHolder(view) {

        private val cardView: CardView = view.findViewById(R.id.mylots_item_card)
        val titleView: TextView = view.findViewById(R.id.mylots_item_title)
        val firstLineView: TextView = view.findViewById(R.id.mylots_item_firstLine)
        val secondLineView: TextView = view.findViewById(R.id.mylots_item_secondLine)
        val imageView: ImageView = view.findViewById(R.id.mylots_item_image)

        private fun hasProfileResult(lottery: Lottery, profile: Profile): Boolean {
            // True only when a result entry belongs to the current user; a lottery with null
            // results counts as no win.
            return lottery.lottery_result?.any { it.userId == profile.user.id } ?: false
        }

        fun bind(item: Pair<Lottery, List<PurchasedLottery>>, profile: Profile, listener: MyLotsView.LotteryClickListener?) {
            val voucher = item.first

            val dayMonth = DateTimeFormat.shortDate()
            // The drawing is shown one day after the end date; with no end date this stays null.
            val dislocatedTo = voucher.endDate?.let { DateTime(it).plusDays(1) }
            // The locale short date inside the drawing_on_s string, or empty text when there is no
            // end date.
            val dislocated = dislocatedTo?.let { translation.formatWithUnit(R.string.drawing_on_s, it.toString(dayMonth)) } ?: ""
            Sydalio.setText(secondLineView, dislocated)
            // Number of purchased lots in the pair, so three purchases show 3.
            val lotsCount = item.second.size
            Sydalio.setText(firstLineView, translation.formatWithUnit(R.string.your_lots_s, lotsCount.toString()))
            Sydalio.setText(titleView, voucher.title)

            // White until the drawing date has passed, then yellow for a win and blue otherwise
            cardView.setCardBackgroundColor(ContextCompat.getColor(itemView.context,
                    when {
                        // A missing drawing date also counts as not yet drawn, so such cards stay
                        // white.
                        dislocatedTo?.isAfterNow ?: true -> R.color.white
                        hasProfileResult(voucher, profile) -> R.color.yellow_lemon
                        else -> R.color.blue_heather
                    }))

            // With no listener the tap does nothing.
            itemView.setOnClickListener { listener?.onLotteryClick(item, itemView, imageView, titleView, firstLineView, secondLineView) }
            imageView.load(voucher.image) {
                scale(Scale.FILL)
            }
        }
    }

}
