/*
 * Shows the user's purchased lottery tickets as a list, one row per lottery. Loading is a chain.
 * loadProfile reads the profile through ReadProfile, and its callback stores it and calls
 * loadLotteries. That method groups the cached purchases by lottery on an IO coroutine, pairs each
 * group with its cached Lottery, sorts them and installs a new adapter on the main thread. The
 * chain runs at construction, on refresh and whenever MarketplaceCache reports purchased lotteries
 * or vouchers loaded. A tap on a row opens the won, not-won or purchased-lottery screen with a
 * shared-element transition of five row views.
 */
package com.zenrania.changers.view.marketplace.myvouchers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.marketplace.mylots.PurchasedLotteryActivity
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.ActivityUtils

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime

class MyLotsView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : MyVouchersBaseView(context, attrs, defStyleAttr) {

    /**
     * Receives the lottery with its purchases plus the five row views that become shared elements
     * of the transition.
     */
    interface LotteryClickListener {
        fun onLotteryClick(item: Pair<Lottery, List<PurchasedLottery>>, background: View, imageView: ImageView, title: TextView, firstLine: TextView, secondLine: TextView)
    }

    private val translation: Translator = ResourceStringProvider(context, "allianz")
    /**
     * Set by the ReadProfile callback before loadLotteries runs, so the adapter gets the profile
     * that was just read.
     */
    private lateinit var profile : Profile
    private val repository: ProfileRepository = RepositoryProvider.instance.provideUserRepository()
    private val recyclerView: RecyclerView
    private val emptyView: TextView
    private var lotteryListener: LotteryClickListener = object : LotteryClickListener {
        override fun onLotteryClick(item: Pair<Lottery, List<PurchasedLottery>>, background: View,
                                    imageView: ImageView, title: TextView, firstLine: TextView, secondLine: TextView) {
            val activity = ActivityUtils.findActivity(context)
            // When no Activity can be found behind the context, the tap does nothing, since the
            // transition options need one.
            activity?.let {

                // Each of the five views must carry a transition name, because the non-null
                // assertions throw otherwise.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(it,
                        androidx.core.util.Pair<View, String>(background, ViewCompat.getTransitionName(background)!!),
                        androidx.core.util.Pair<View, String>(title, ViewCompat.getTransitionName(title)!!),
                        androidx.core.util.Pair<View, String>(imageView, ViewCompat.getTransitionName(imageView)!!),
                        androidx.core.util.Pair<View, String>(firstLine, ViewCompat.getTransitionName(firstLine)!!),
                        androidx.core.util.Pair<View, String>(secondLine, ViewCompat.getTransitionName(secondLine)!!)).toBundle()

                val lottery = item.first
                val endDate = lottery.endDate?.let { DateTime(it) }
                // A lottery that has ended goes to the won or not-won screen, depending on the win
                // check. One with no end date, or still running, opens the purchase detail. For
                // example, an endDate an hour ago plus a lottery_result entry with the profile's
                // user id opens LotteryWonActivity. The same date without such an entry opens
                // LotteryNotWonActivity.
                val intent = if (endDate?.isBeforeNow == true && isWinningLottery(profile, lottery)) {
                    // item.second comes from groupBy, so it is never empty and first() always
                    // finds a purchase. Only that first purchase is passed on.
                    LotteryWonActivity.createIntent(context, item.second.first())
                } else if (endDate?.isBeforeNow == true) {
                    LotteryNotWonActivity.createIntent(context, item.second.first())
                } else {
                    PurchasedLotteryActivity.createIntent(context, lottery, item.second)
                }

                context.startActivity(intent, options)
            }
        }
    }
    private val marketplaceListener: MarketplaceCache.MarketplaceListener

    init {
        // attachToRoot is true, so the layout becomes this view's child and the ids are found
        // under it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_myvouchers, this, true)
        recyclerView = view.findViewById(R.id.view_myvouchers_recyclerView)
        emptyView = view.findViewById(R.id.view_myvouchers_emptyView)
        Sydalio.setText(emptyView, translation.formatSingle(R.string.my_lots_empty))

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        marketplaceListener = object : MarketplaceCache.MarketplaceListener {

            // Only the two purchase events trigger a reload. Catalog events for vouchers and
            // lotteries are ignored.
            override fun onPurchasedLotteriesLoaded(vouchers: List<PurchasedLottery>) {
                loadProfile()
            }

            override fun onPurchasedVouchersLoaded(vouchers: List<PurchasedVoucher>) {
                loadProfile()
            }

            override fun onVouchersLoaded(vouchers: List<Voucher>) {
            }

            override fun onLotteriesLoaded(lotteries: List<Lottery>) {
            }
        }

        // The listener is registered before the first load, so cache updates that arrive later
        // reload the list.
        MarketplaceCache.listeners.add(marketplaceListener)
        loadProfile()
    }

    private fun loadProfile()
    {
        // The list is built only after a profile has been read, because loadLotteries is called
        // from this callback.
        ReadProfile(
                FunctionReadCallback {
                    profile = it
                    loadLotteries()
                },
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                repository,
                SharedTimeStore,
                SequenceStoreImpl
        ).perform()
    }

    private fun loadLotteries() {
        GlobalScope.launch(Dispatchers.IO) {
            // groupBy keeps first-seen order. For example, purchases with lottery ids A, B, A give
            // A with the first and third purchases and B with the second.
            val purchaseLots = MarketplaceCache.getPurchasedLotteries().groupBy { it.lotteryId }
            // Groups whose lottery is not in the cache are dropped by mapNotNull.
            val unsortedLots = purchaseLots.mapNotNull { entry ->
                MarketplaceCache.getLotteryById(entry.key)?.let { Pair(it, entry.value) }
            }
            val result: List<Pair<Lottery, List<PurchasedLottery>>> = unsortedLots.sortedWith(LotteryDateComparator())
            // Views are touched only on the main dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                emptyView.visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
                // A fresh adapter, built with the current profile, replaces the old one on every
                // load.
                val adapter = MyLotteriesAdapter(result, lotteryListener, profile, translation)
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun isWinningLottery(profile: Profile, lottery: Lottery?): Boolean {
        // False when the lottery is null or has no result list. True when any result entry belongs
        // to the profile's user.
        return lottery?.lottery_result?.any { it.userId == profile.user.id } ?: false
    }

    /**
     * Reruns the whole chain, profile first.
     */
    fun refresh() {
        loadProfile()
    }

    /**
     * For instances created in code: no attributes and style 0.
     */
    constructor(context: Context) : this(context, null, 0)
}
