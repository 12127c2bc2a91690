/*
 * Binds marketplace offers into grid cells. Free items get the lottery layout and all others get
 * the voucher layout, chosen through getItemViewType and onCreateViewHolder. Each holder sets its
 * static labels and ring colours once, and onBindViewHolder fills in the title, price, image and
 * click handling for each offer. The user's recoin balance is compared with each price to decide
 * whether the ring showing the missing amount appears.
 */
package com.zenrania.changers.view.marketplace.offers

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.marketplace.MarketplaceItem
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.github.rahatarmanahmed.cpv.CircularProgressView

class OffersAdapter(val offers: List<MarketplaceItem>,
                     private val listener: OffersView.OnOfferClickListener?,
                     private val profile: Profile,
                     private val translation: Translator
                    ) : RecyclerView.Adapter<OffersAdapter.OfferViewHolder>() {

    companion object {
        private const val TYPE_LOTTERY = 1
        private const val TYPE_VOUCHER = 2
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        val offer = offers[position]
        // A null balance counts as zero, so any offer with a positive price then shows its whole
        // price as missing.
        val userRecoins = profile.user.recoins ?: 0.0
        holder.setOffer(offer)
        holder.titleView.text = offer.title
        // The price truncated to an Int picks the plural form of the coin name, and the formatted
        // whole value is what the text shows.
        holder.price.text = translation.formatRange(R.plurals.s_coin_name, offer.price.toInt(), NumberFormatter.formatWhole(offer.price))
        offer.run {
            // Show how many recoins are still missing for this offer
            if (price > userRecoins) {
                // Example: price 500 and balance 200 give a diff of 300. The background ring is
                // full, and the foreground ring sits at 200 of 500, which is 40 percent.
                val diff = price - userRecoins
                holder.diffText.text = NumberFormatter.formatWhole(diff)
                holder.progressLayout.visibility = View.VISIBLE
                holder.progressBackground.maxProgress = 100f
                holder.progressBackground.progress = 100f
                holder.progress.maxProgress = price.toFloat()
                holder.progress.progress = userRecoins.toFloat()
            } else {
                // INVISIBLE rather than GONE keeps the space the ring takes in the layout.
                holder.progressLayout.visibility = View.INVISIBLE }
            }

        holder.image.load(offer.image) {
            crossfade(true)
        }

        // With a null listener the click does nothing. Otherwise the listener gets the root as the
        // transition background, plus the image, title and price views.
        holder.root.setOnClickListener {
            listener?.run { onOfferClick(offer, holder.itemView, holder.image, holder.titleView, holder.price) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val subView = inflater.inflate(
                when (viewType) {
                    TYPE_LOTTERY -> R.layout.item_offers_lottery
                    else -> R.layout.item_offers_voucher
                }, parent, false)

        return OfferViewHolder(subView)
    }

    override fun getItemCount(): Int {
        return offers.size
    }

    /**
     * This must match the span lookup in OffersView, which also uses isFree to give these items
     * the full row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (offers[position].isFree) TYPE_LOTTERY else TYPE_VOUCHER
    }

    inner class OfferViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val titleView: TextView = root.findViewById(R.id.offers_item_title)
        val price: TextView = root.findViewById(R.id.offers_item_price)
        val image: ImageView = root.findViewById(R.id.offers_item_image)
        val diffText: TextView = root.findViewById(R.id.offers_item_recoinsDiff)
        val progressBackground: CircularProgressView = root.findViewById(R.id.offers_item_recoinsProgressBackground)
        val progress: CircularProgressView = root.findViewById(R.id.offers_item_recoinsProgress)
        val progressLayout: View = root.findViewById(R.id.offers_item_recoinsProgressLayout)
        private var boundOffer: MarketplaceItem? = null

        /**
         * This runs once per holder, so the labels and colours set here stay for every offer later
         * bound to it and are not reset on each bind.
         */
        init {
            if (root is CardView) {
                (root).preventCornerOverlap = false
            }
            root.findViewById<TextView>(R.id.offers_item_youNeed).text = translation.formatSingle(R.string.offer_you_need)
            root.findViewById<TextView>(R.id.offers_item_recoinsSymbol).text = translation.formatSingle(R.string.recoins_abbreviated)

            // Missing stylesheet entries fall back to dark grey for the track and yellow for the
            // bar.
            Stylesheets.getStylesheet(".marketplace-progressbar").let {
                val trackColor = it.getStyle("circle-color")?.let { Colour.parse(it).asInt } ?: Color.DKGRAY
                val barColor = it.getStyle("progress-bar-color")?.let { Colour.parse(it).asInt } ?: Color.YELLOW
                progress.color = barColor
                progressBackground.color = trackColor
            }
        }

        fun setOffer(offer: MarketplaceItem) {
            boundOffer = offer
        }
    }
}
