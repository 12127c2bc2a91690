/*
 * Custom view that lists the user's purchased vouchers, newest first, and opens a voucher's detail
 * screen on tap. Construction inflates the layout, registers a listener on the shared marketplace
 * cache and loads once. Any later purchased-voucher or purchased-lottery update, or a call to
 * reload, repeats the load. Loading joins each purchase to its voucher from the cache on an IO
 * coroutine. It then switches to the main thread to toggle the empty message and install a fresh
 * adapter.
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
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.ActivityUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyVouchersView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseMyVouchersView(context, attrs, defStyleAttr) {

    /**
     * Code-only constructor, with no attributes or default style.
     */
    constructor(context: Context) : this(context, null, 0)

    private val recyclerView: RecyclerView
    private val emptyView: TextView
    private val voucherListener: MarketplaceCache.MarketplaceListener
    private val stringStore: Translator = ResourceStringProvider(context, "allianz")

    interface VoucherClickListener {
        fun onItemClick(item: Pair<Voucher, PurchasedVoucher>, background: View, imageView: ImageView, title: TextView)
    }

    /**
     * Default tap handling needs an Activity behind the context; otherwise nothing happens.
     */
    private var listener: VoucherClickListener = object : VoucherClickListener {
        override fun onItemClick(item: Pair<Voucher, PurchasedVoucher>, background: View, imageView: ImageView, title: TextView) {
            ActivityUtils.getActivity(context)?.let { activity ->
                val intent = PurchasedVoucherActivity.createIntent(activity, item.second)
                AppLogger.logMessage(MyVouchersView::class.simpleName, "TRANSITION:" + ViewCompat.getTransitionName(imageView))
                // Background, title and image must each have a transition name, or the non-null
                // assertions throw before the animation starts.
                val backgroundPair = androidx.core.util.Pair<View, String>(background, ViewCompat.getTransitionName(background)!!)
                val imagePair = androidx.core.util.Pair<View, String>(imageView, ViewCompat.getTransitionName(imageView)!!)
                val option = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, backgroundPair, androidx.core.util.Pair<View, String>(title, ViewCompat.getTransitionName(title)!!), imagePair)
                context.startActivity(intent, option.toBundle())
            }
        }
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_myvouchers, this, true)
        recyclerView = view.findViewById(R.id.view_myvouchers_recyclerView)
        emptyView = view.findViewById(R.id.view_myvouchers_emptyView)
        Sydalio.setText(emptyView, stringStore.formatSingle(R.string.my_vouchers_empty))
        recyclerView.layoutManager = LinearLayoutManager(context).apply { setOrientation(RecyclerView.VERTICAL) }
        // Catalog voucher and lottery loads are ignored; only purchase updates rebuild the list.
        voucherListener = object: MarketplaceCache.MarketplaceListener {
            override fun onVouchersLoaded(vouchers: List<Voucher>) {
            }

            override fun onLotteriesLoaded(lotteries: List<Lottery>) {
            }

            override fun onPurchasedVouchersLoaded(vouchers: List<PurchasedVoucher>) {
                loadVouchers()
            }

            override fun onPurchasedLotteriesLoaded(vouchers: List<PurchasedLottery>) {
                loadVouchers()
            }
        }
        // Registered before the first load, so cache updates arriving during it still trigger a
        // reload.
        MarketplaceCache.listeners.add(voucherListener)
        loadVouchers()
    }

    private fun loadVouchers() {
        GlobalScope.launch(Dispatchers.IO) {
            val sorted = MarketplaceCache
                .getPurchasedVouchers()
                .map { Pair(MarketplaceCache.getVoucherById(it.voucherId), it) }
                .mapNotNull { (voucher, purchased) -> voucher?.let { found -> Pair(found, purchased) } }
                .sortedWith(VoucherDateComparator())
            // View changes must run on the main thread, hence the second launch.
            GlobalScope.launch(Dispatchers.Main) {
                emptyView.visibility = if(sorted.isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // A new adapter is created on every load rather than updating the old one.
                recyclerView.adapter = MyVouchersAdapter(sorted, listener).also {
                    it.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Public hook for callers to refresh the list from the cache.
     */
    fun reload() = loadVouchers()

    // Newest purchases first
    private class VoucherDateComparator<T: Pair<Voucher, PurchasedVoucher>>: Comparator<T> {
        // Operands are reversed so later purchase times come first.
        override fun compare(o1: T, o2: T): Int =
            compareValues(o2.second.purchasedAt, o1.second.purchasedAt)
    }

}
