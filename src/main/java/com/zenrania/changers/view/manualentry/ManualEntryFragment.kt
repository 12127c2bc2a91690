/*
 * Shows a collapsible manual entry panel with three icon tabs (plane, car, train) that drive a
 * three-page ViewPager. The pages are fixed ManualEntryView instances held by the inner adapter.
 * Tabs and pager stay in step both ways: selecting a tab recolours the indicator and expand
 * button, expands the panel and moves the pager after a delay, while swiping the pager selects the
 * matching tab. The expand button and tab events go through a PanelToggler, which calls back into
 * collapse and expand here. The place and airport setters write into whichever page matches the
 * selected tab.
 */
package com.zenrania.changers.view.manualentry

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.ManualEntryBinding
import com.zenrania.changers.domain.model.manualentry.Airport
import com.zenrania.commonclient.format.ChangersLogger
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.tabs.TabLayout

class ManualEntryFragment : BaseManualEntryFragment(), PanelToggler.PanelView {

    /**
     * Set in onCreateView and cleared in onDestroyView; most accesses use safe calls, so they do
     * nothing once the view is gone.
     */
    private var binding: ManualEntryBinding? = null

    /**
     * Holds the expanded flag and calls back this fragment's expand and collapse, always animated.
     */
    private val toggler = PanelToggler(this)

    /**
     * Read only when the adapter instantiates a page, so a value set later reaches a page only on
     * its next instantiation.
     */
    var selectionListener: PanelToggler.PanelView.SelectionListener? = null

    private lateinit var adapter: TransportPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        ChangersLogger.logMessage(ManualEntryFragment::class.simpleName, "onCreateView")
        binding = ManualEntryBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = context ?: return
        ChangersLogger.logMessage(ManualEntryFragment::class.simpleName, "onViewCreated")

        binding?.viewManualentryExpandButton?.setOnClickListener {
            toggler.toggle()
        }

        adapter = TransportPagerAdapter(ctx)
        binding?.viewManualentryViewPager?.adapter = adapter
        val planeIcon = ImageView(ctx).apply {
            setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.manual_entry_plane))
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.START or Gravity.BOTTOM
            }
        }
        val carIcon = ImageView(ctx).apply {
            setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.manual_entry_car))
            scaleType = ImageView.ScaleType.FIT_CENTER
            // These params are built but never applied; the icon gets full-size params below.
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val trainIcon = ImageView(ctx).apply {
            setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.manual_entry_train))
            scaleType = ImageView.ScaleType.FIT_CENTER
            // These params are built but never applied; the icon gets full-size params below.
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.END or Gravity.BOTTOM
            }
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // addTab selects the first tab added to an empty TabLayout before the listener below
        // exists, so tab 0 starts selected without running onTabSelected.
        binding?.viewManualentryTabLayout?.apply {
            val tab = newTab()
            addTab(tab)
            addTab(newTab())
            addTab(newTab())
            getTabAt(0)?.setCustomView(planeIcon)
            getTabAt(1)?.setCustomView(carIcon)
            getTabAt(2)?.setCustomView(trainIcon)

            binding?.viewManualentryTitle?.let {
                Sydalio.setText(it, translation.getString(R.string.manual_entry_title))
            }

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (!isAdded) return
                    applyTabColor(ctx, tab)
                    toggler.expand()
                    // The pager moves 500 ms after the expand starts, well past the 200 ms bounds
                    // transition. The isAdded check skips the move if the fragment was removed in
                    // between.
                    view.postDelayed({
                        if (!isAdded) return@postDelayed
                        tab?.let { binding?.viewManualentryViewPager?.currentItem = it.position }
                    }, 500)
                }

                // Reselecting also expands, so tapping the current tab reopens a collapsed panel.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    toggler.expand()
                    applyTabColor(ctx, tab)
                }

                // Switching tabs fires this as well as onTabSelected, so expand runs twice for one
                // switch and simply reapplies the same state.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    toggler.expand()
                }
            })

            binding?.viewManualentryViewPager?.addOnPageChangeListener(pageChangeListener)
            // Colours the initially selected tab 0, whose selection happened before the listener
            // was attached.
            binding?.viewManualentryTitle?.post { applyTabColor(ctx, tab) }
            // Starts collapsed without animation; this bypasses the toggler, whose flag already
            // starts false, and still reports onCollapse 500 ms later.
            collapse(false)
        }
    }

    /**
     * Picks the colour by position: 0 red_plane, 1 orange_car, 2 green_public_transport, and a
     * null tab or any other position blue_changers. The same colour goes to the tab indicator and
     * the expand button's tint.
     */
    private fun applyTabColor(context: Context, tab: TabLayout.Tab?) {
        val color = when (tab?.position) {
            0 -> ContextCompat.getColor(context, R.color.red_plane)
            1 -> ContextCompat.getColor(context, R.color.orange_car)
            2 -> ContextCompat.getColor(context, R.color.green_public_transport)
            else -> ContextCompat.getColor(context, R.color.blue_changers)
        }

        binding?.viewManualentryTabLayout?.setSelectedTabIndicatorColor(color)
        binding?.viewManualentryExpandButton?.drawable?.setTint(color)
    }

    private var pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // Keeps the tabs in step with swipes; selecting the tab runs onTabSelected, which
        // recolours, expands and posts the same page index again.
        override fun onPageSelected(position: Int) {
            binding?.viewManualentryTabLayout?.getTabAt(position)!!.select()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Routes by the selected tab rather than the pager's current item, so during the 500 ms delay
     * after a tab tap it already returns the new page. With no selection (-1) or a null binding,
     * the else branch returns the public transport view.
     */
    private fun currentPageView(): ManualEntryView {
        val pos = binding?.viewManualentryTabLayout?.selectedTabPosition
        return when (pos) {
            0 -> adapter.getPlaneView()
            1 -> adapter.getCarView()
            else -> adapter.getPublicView()
        }
    }

    fun setFromPlace(place: Place) {
        currentPageView().setFrom(place)
    }

    fun setFromAirport(airport: Airport) {
        currentPageView().setFrom(airport)
    }

    fun setToPlace(place: Place) {
        currentPageView().setTo(place)
    }

    fun setToAirport(airport: Airport) {
        currentPageView().setTo(airport)
    }

    /**
     * Creates each page once and reuses it for the adapter's lifetime.
     */
    inner class TransportPagerAdapter(context: Context) : PagerAdapter() {
        private val planeView = ManualEntryView(context, ManualEntryView.TransportType.PLANE)
        private val carView = ManualEntryView(context, ManualEntryView.TransportType.CAR)
        private var publicView = ManualEntryView(context, ManualEntryView.TransportType.PUBLIC)

        fun getPlaneView() = planeView
        fun getCarView() = carView
        fun getPublicView() = publicView

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = when (position) {
                0 -> {
                    planeView.pageListener = selectionListener
                    planeView
                }
                1 -> {
                    carView.pageListener = selectionListener
                    carView
                }
                else -> {
                    publicView.pageListener = selectionListener
                    publicView
                }
            }
            // destroyItem removes nothing, so a page instantiated again is usually still attached;
            // this check keeps it from being added to the container a second time.
            if (v.parent != container) {
                container.addView(
                    v, ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                )
            }
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        }

        /**
         * Each page object is the view itself, so an equality check is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        override fun getCount(): Int = 3
    }

    /**
     * When animated, a 200 ms ChangeBounds on the scroll container animates the size change from
     * hiding the pager. The button rotates back to 0 degrees, and onCollapse is reported 500 ms
     * later, or never if the binding is already null.
     */
    override fun collapse(animate: Boolean) {
        if (animate) {
            val transition = ChangeBounds().apply {
                setInterpolator(AccelerateDecelerateInterpolator())
                setDuration(200L)
            }
            findScrollContainer()?.let { TransitionManager.beginDelayedTransition(it, transition) }
        }
        binding?.viewManualentryViewPager?.visibility = View.GONE
        binding?.viewManualentryExpandButton?.rotation = 0f
        binding?.viewManualentryViewPager?.postDelayed({
            listener.onCollapse(this)
        }, 500)
    }

    /**
     * Mirrors collapse: shows the pager, turns the expand button to 180 degrees and reports
     * onExpand 500 ms later.
     */
    override fun expand(animate: Boolean) {
        if (animate) {
            val transition = ChangeBounds().apply {
                setInterpolator(AccelerateDecelerateInterpolator())
                setDuration(200L)
            }
            findScrollContainer()?.let { TransitionManager.beginDelayedTransition(it, transition) }
        }
        binding?.viewManualentryViewPager?.visibility = View.VISIBLE
        binding?.viewManualentryExpandButton?.rotation = 180f
        binding?.viewManualentryViewPager?.postDelayed({
            listener.onExpand(this)
        }, 500)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later callbacks see a null binding and skip their view work.
        binding = null
    }

    companion object
}
