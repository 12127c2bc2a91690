package com.zenrania.changers.view.marketplace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.zenrania.changers.allianz.R

/**
 * The rewards tab that MarketplaceActivity shows: the offers on sale, and the user's lots and
 * vouchers, one at a time under a tab bar.
 */
class MarketplaceFragment : MarketplaceFragmentBase() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_marketplace, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val offers = view.findViewById<View>(R.id.fragment_marketplace_offers)
        val mine = view.findViewById<View>(R.id.fragment_marketplace_mine)
        val tabs = view.findViewById<TabLayout>(R.id.fragment_marketplace_tabs)
        tabs.addTab(tabs.newTab().setText(R.string.marketplace_tab_offers))
        tabs.addTab(tabs.newTab().setText(R.string.marketplace_tab_mine))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                offers.visibility = if (tab.position == 0) View.VISIBLE else View.GONE
                mine.visibility = if (tab.position == 1) View.VISIBLE else View.GONE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
