/*
 * Shows the user's owned marketplace offers in a two-column grid, with lotteries first across the
 * full row and vouchers after them in half-width cells. A refresh reads the profile through
 * ReadProfile, whose callback populateOffers rebuilds the list from MarketplaceCache and installs
 * a new OffersAdapter. A listener registered with the cache repeats that rebuild when lotteries or
 * vouchers load, but only after a profile has been read, because the adapter needs its recoin
 * balance. Taps open the voucher or lottery detail screen with a shared-element transition.
 */
package com.zenrania.changers.view.marketplace.offers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.MarketplaceItem
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.ActivityUtils
import com.zenrania.commonclient.view.shared.RefreshableView
import org.joda.time.DateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class OffersView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RefreshableView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    private val recyclerView: RecyclerView
    private val emptyView: TextView
    private val translation: Translator = ResourceStringProvider(context, "allianz")
    private val repository = RepositoryProvider.instance.provideUserRepository()
    private var listener: OnOfferClickListener = TransitionOfferClickListener(context)
    private var profile: Profile? = null
    /**
     * Purchased lists are ignored here. Before the first profile read, the voucher and lottery
     * callbacks do nothing either, because profile is still null.
     */
    private val updateListener = object : MarketplaceCache.MarketplaceListener {
        override fun onVouchersLoaded(vouchers: List<Voucher>) = profile?.let(::populateOffers) ?: Unit

        override fun onLotteriesLoaded(lotteries: List<Lottery>) = profile?.let(::populateOffers) ?: Unit

        override fun onPurchasedVouchersLoaded(vouchers: List<PurchasedVoucher>) = Unit

        override fun onPurchasedLotteriesLoaded(vouchers: List<PurchasedLottery>) = Unit
    }

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_offers, this, true)
        recyclerView = view.findViewById(R.id.view_offers_recyclerView)
        emptyView = view.findViewById(R.id.view_offers_emptyView)

        emptyView.setText(translation.formatSingle(R.string.offers_empty))

        GridLayoutManager(context, 2).also {
            it.orientation = RecyclerView.VERTICAL
            // Lotteries take the full row, vouchers half of it
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The adapter is read at layout time, so spans follow whichever adapter
                    // populateOffers installed last. A position outside its list gets one span.
                    val item = (recyclerView.getAdapter() as? OffersAdapter)?.offers?.getOrNull(position)
                    return if (item != null && item.isFree) 2 else 1
                }
            }
            recyclerView.setLayoutManager(it)
        }

        // Once registered, this listener lets cache loads redraw this view.
        MarketplaceCache.listeners.add(updateListener)
    }

    class TransitionOfferClickListener(private val context: Context) : OnOfferClickListener {
        override fun onOfferClick(item: MarketplaceItem, background: View, imageView: ImageView, title: TextView, price: TextView) {
            // Both views need a transition name set, because the !! throws when getTransitionName
            // returns null.
            val imagePair = Pair<View, String>(imageView, ViewCompat.getTransitionName(imageView)!!)
            val backgroundPair = Pair<View, String>(background, ViewCompat.getTransitionName(background)!!)
            val activity = ActivityUtils.findActivity(context)
            if (activity != null) {
                val animation = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, backgroundPair, imagePair).toBundle()
                // An item with isAvailable is cast to Voucher; failing that, a free item is cast
                // to Lottery. Any other item opens nothing, and nothing opens when the context has
                // no activity.
                if (item.isAvailable) {
                    context.startActivity(VoucherDetailsActivity.createIntent(context, item as Voucher), animation)
                }
                else if (item.isFree) {
                    context.startActivity(LotteryDetailsActivity.createIntent(context, item as Lottery), animation)
                }
            }
        }
    }

    override fun refresh() {
        loadProfile()
    }

    private fun populateOffers(newProfile: Profile) {
        // The profile is stored first so that later cache callbacks can rebuild with it.
        profile = newProfile
        val offers = MarketplaceCache.getAvailableLotteries().sortedWith(LotteryComparator()) +
                MarketplaceCache.getAvailableVouchers().sortedWith(VoucherComparator())

        // Only items whose isOwned is exactly true stay; null counts as not owned.
        val filteredOffers = offers.filter { it.isOwned == true }

        emptyView.visibility = if (filteredOffers.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter on every call keeps the span lookup, which reads the current adapter's
        // list, in step with the data shown.
        val newAdapter = OffersAdapter(filteredOffers, listener, newProfile, translation)
        recyclerView.adapter = newAdapter
        newAdapter.notifyDataSetChanged()

    }

    private fun loadProfile() {
        // ReadProfile gets an IO scope and a Main scope along with the stores it needs. The
        // profile it reads reaches populateOffers through the callback.
        ReadProfile(
                FunctionReadCallback(::populateOffers),
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                repository,
                SharedTimeStore,
                SequenceStoreImpl
        ).perform()
    }

    interface OnOfferClickListener {
        fun onOfferClick(item: MarketplaceItem, background: View, imageView: ImageView, title: TextView, price: TextView)
    }

    // Vouchers with an explicit order by that order, the others newest first
    class VoucherComparator : Comparator<Voucher> {
        override fun compare(o1: Voucher, o2: Voucher): Int {
            // The elvis operator binds looser than minus, so a voucher with no order keys on
            // Long.MAX_VALUE minus its creation millis. A voucher created at 2000 ms keys on
            // MAX-2000 and sorts before one created at 1000 ms (MAX-1000). A voucher with order 3
            // keys on 3 and comes before both. A voucher with no creation date keys on MAX and
            // sorts last.
            return compareValues(o1.order?.toLong() ?: Long.MAX_VALUE - (o1.createdAt?.let { DateTime(it).millis } ?: 0L),
                    o2.order?.toLong() ?: Long.MAX_VALUE - (o2.createdAt?.let { DateTime(it).millis } ?: 0L))
        }
    }

    // Latest end date first
    class LotteryComparator : Comparator<Lottery> {
        override fun compare(o1: Lottery, o2: Lottery): Int {
            // The arguments are swapped to sort in descending order. A missing end date counts as
            // 0, so that lottery sorts after every dated one.
            return compareValues(o2.endDate?.let { DateTime(it).millis } ?: 0L, o1.endDate?.let { DateTime(it).millis } ?: 0L)
        }
    }
}
