/*
 * Builds three page views in a view pager and keeps three switches in step with the current page:
 * tapping a switch moves the pager, and a page change checks only that page's switch. The pages
 * are plain views, created anew on each onViewCreated and handed to a minimal PagerAdapter.
 * refresh asks MarketplaceCache for four kinds of data and reloads the offers page; it runs on
 * every onResume and on each pull-to-refresh.
 */
package com.zenrania.changers.view.marketplace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenrania.changers.binding.FragmentMarketplaceBinding
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.view.marketplace.myvouchers.MyLotsView
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersView
import com.zenrania.changers.view.marketplace.offers.OffersView

/**
 * The rewards tab that MarketplaceActivity shows: the offers on sale (OffersView), the user's
 * vouchers (MyVouchersView) and lots (MyLotsView), one page each of a view pager that the
 * three switches select. Showing the tab or pulling it down fetches the market again.
 */
class MarketplaceFragment : MarketplaceFragmentBase() {
    private lateinit var binding: FragmentMarketplaceBinding
    private lateinit var offers: OffersView
    private lateinit var vouchers: MyVouchersView
    private lateinit var lots: MyLotsView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMarketplaceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        offers = OffersView(view.context)
        vouchers = MyVouchersView(view.context)
        lots = MyLotsView(view.context)
        val pages = listOf(offers, vouchers, lots)
        val switches = listOf(binding.offersSwitch, binding.vouchersSwitch, binding.lotsSwitch)
        // The page view itself is returned as the page's key, which is why isViewFromObject
        // compares by identity.
        binding.viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position].also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Exactly one switch ends up checked. For example, position 1 checks vouchers and
            // unchecks offers and lots.
            override fun onPageSelected(position: Int) = switches.forEachIndexed { i, switch -> switch.isChecked = i == position }
        })
        switches.forEachIndexed { i, switch ->
            switch.isCheckable = true
            // The first switch starts checked to match the pager's initial page, 0.
            switch.isChecked = i == 0
            switch.setOnClickListener { binding.viewPager.currentItem = i }
        }
        binding.swipeRefresh.setOnRefreshListener {
            refresh()
            // The spinner is stopped as soon as the fetches are requested, not when they finish.
            binding.swipeRefresh.isRefreshing = false
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        // Each fetch is named IfNeeded and is requested on every refresh.
        MarketplaceCache.fetchAvailableVouchersIfNeeded()
        MarketplaceCache.fetchAvailableLotteriesIfNeeded()
        MarketplaceCache.fetchPurchasedVouchersIfNeeded()
        MarketplaceCache.fetchPurchasedLotteriesIfNeeded()
        // Only the offers page is refreshed directly here; the vouchers and lots views are not
        // called.
        offers.refresh()
    }
}
