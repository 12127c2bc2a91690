/*
 * Shows one challenge's leaderboard as a list that loads a page at a time, and leaves the actual
 * fetching to subclasses. On view creation it builds the toolbar, layout manager and adapter,
 * finds the current challenge, and then loads the profile. Once both are known,
 * onProfileChallengeReady runs once. The subclass reports results through onItemsLoaded,
 * appendNextPage or prependPreviousPage. The shared loading flag allows one fetch at a time, and
 * pageLoaded records which 1-based pages are already held. Scroll and pull-to-refresh listeners
 * are attached only after the first page has arrived.
 */
package com.zenrania.changers.view.challenge.leaderboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.viewmodel.ProfileViewModel
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.fragment_leaderboard.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

abstract class LeaderboardFragment : ChallengeFragmentHiltBase() {

    protected lateinit var layoutManager: LinearLayoutManager
    protected lateinit var snapHelper: LinearSnapHelper
    protected lateinit var adapter: LeaderboardAdapter
    protected var profile: Profile? = null
    protected var challenge: Challenge? = null
    private val profileViewModel: ProfileViewModel by activityViewModels()

    /**
     * pageOf, getLastPage and getCurrentPage all divide by this value, so an override must stay
     * positive.
     */
    protected open val itemsPerPage: Int = 30
    protected val pageSize get() = itemsPerPage
    @get:JvmName("currentPage")
    protected val currentPage get() = getCurrentPage()

    /**
     * Keys are 1-based page numbers, and a page counts as held only when its value is true. A
     * missing key means the page has not been loaded.
     */
    protected val pageLoaded: MutableMap<Int, Boolean> = mutableMapOf()

    /**
     * A fetch is started only by a caller whose getAndSet(true) returned false, so a second caller
     * backs off. The flag is cleared when results are applied to the adapter.
     */
    protected val loading: AtomicBoolean = AtomicBoolean(false)

    /**
     * Stays per view: it is cleared in onViewCreated, so a recreated view fetches its first page
     * again.
     */
    private var initialFetchStarted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupLayoutManager()
        setupSnapHelper()
        setupAdapter()
        initialFetchStarted = false
        // Both the observer and loadChallenges end in setupWithProfile. The observer drops any
        // profile that arrives while challenge is still null, because loadChallenges reads the
        // profile itself once the challenge is found.
        observeProfile()
        loadChallenges()
    }

    private fun observeProfile() {
        profileViewModel.getProfile().observe(viewLifecycleOwner, { result ->
            val current = challenge
            if (current != null) {
                profile = result
                result?.let {
                    setupWithProfile(it, current)
                }
            }
        })
    }

    private fun setupWithProfile(profile: Profile, challenge: Challenge) {
        ViewUtils.runWhenResumed(this) {
            setToolbarTitle(getTitle())
            updateAdapterChallengeType()
            updateDistanceLabel()
            // Both the profile observer and loadChallenges can reach this point. The flags let
            // onProfileChallengeReady start the first fetch once per view and only when no fetch is
            // in flight, while the title and labels are refreshed on every call.
            if (!initialFetchStarted && !loading.getAndSet(true)) {
                initialFetchStarted = true
                onProfileChallengeReady(profile, challenge)
                // The top spinner covers the first fetch and is hidden again in onItemsLoaded.
                loading_previous.visibility = View.VISIBLE
            }
        }
    }

    abstract fun onProfileChallengeReady(profile: Profile, challenge: Challenge)

    private fun updateDistanceLabel() {
        view?.findViewById<TextView>(R.id.item_leaderboad_header_distanceUnit)?.let {
            Sydalio.setText(it, buildDistanceLabel())
        }
    }

    private fun loadChallenges() {
        // Asks for a single challenge starting from page 1, then takes the first entry flagged
        // current, where a null flag counts as not current. If no entry matches, challenge becomes
        // null and no profile read or fetch follows.
        ReadChallenges(
            FunctionReadCallback {
                val target = it.firstOrNull { c -> c.current ?: false }
                challenge = target
                target?.let { current ->
                    ReadProfile(
                        FunctionReadCallback { result ->
                            profile = result
                            setupWithProfile(result, current)
                        },
                        CoroutineScope(Dispatchers.IO),
                        CoroutineScope(Dispatchers.Main),
                        profileState,
                        SharedTimeStore,
                        SequenceStoreImpl
                    ).perform()
                }
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            repository,
            SharedTimeStore,
            SequenceStoreImpl,
            false,
            fromPage = 1,
            limit = 1
        ).perform()
    }

    private fun updateAdapterChallengeType() {
        // A null challenge type is passed straight to findByCode.
        adapter.challengeType = ChallengeType.findByCode(challenge?.type)
    }

    private fun setToolbarTitle(toolbarTitle: String) {
        view?.findViewById<TextView>(R.id.toolbar_title)?.let { Sydalio.setText(it, toolbarTitle) }
    }

    private fun setupToolbar() {
        (activity as? TrackingBaseActivity)?.let { baseActivity ->
            val drawable = ViewUtils.getTintedDrawable(baseActivity)
            toolbar.navigationIcon = drawable
            toolbar.setNavigationOnClickListener {
                baseActivity.finish()
            }
        }
    }

    protected abstract fun getFocusedUserId(): Long?

    private fun setupListeners() {
        fragment_leaderboard_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The last visible adapter index is mapped to that competitor's rank position, and
                // the page is derived from the rank rather than from the index.
                val maxCompetitor = layoutManager.findLastVisibleItemPosition()
                // An empty list has no visible position
                if (maxCompetitor != RecyclerView.NO_POSITION) {
                    val maxUserPosition = adapter.competitors[maxCompetitor].position
                    // With 30 per page, a last visible rank of 45 is on page 2, so page 3 is
                    // checked. The result is capped at getLastPage, so on the final page this
                    // checks the final page itself, which is already held.
                    val nextPageIndex = minOf(pageOf(maxUserPosition) + 1, getLastPage())
                    if (pageLoaded[nextPageIndex] != true) {
                        loadNextPage()
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        fragment_leaderboard_swipeRefreshLayout.setOnRefreshListener {
            // The refresh gesture is used to load the page before the first visible row. The
            // refresh spinner is cleared at once, and loading_previous shows progress instead.
            fragment_leaderboard_swipeRefreshLayout.isRefreshing = false
            val minCompetitor = layoutManager.findFirstVisibleItemPosition()
            if (minCompetitor == RecyclerView.NO_POSITION) return@setOnRefreshListener
            val minUserPosition = adapter.competitors[minCompetitor].position
            // This is floored at page 1. For example, rank 31 is on page 2, so page 1 is
            // requested, and rank 5 checks page 1 itself.
            val previousPageIndex = maxOf(pageOf(minUserPosition) - 1, 1)
            if (pageLoaded[previousPageIndex] != true) {
                loadPreviousPage()
            }
        }
    }

    private fun loadNextPage() {
        // The walk starts from getCurrentPage, not from the page the listener computed, and skips
        // held pages. With a current page of 2 and pages 2 and 3 held, page 4 is fetched.
        var page = getCurrentPage()
        while (page <= getLastPage() && pageLoaded[page] == true) {
            page++
        }
        if (page > getLastPage()) {
            return
        }
        val current = challenge ?: return
        // The page is chosen before the flag is claimed, so a call made during an in-flight fetch
        // does nothing and is not retried.
        if (loading.getAndSet(true)) {
            return
        }
        fetchNextPage(current, page)
        loading_next.visibility = View.VISIBLE
    }

    private fun loadPreviousPage() {
        var page = getCurrentPage()
        // This walks downward from the current page. Reaching 0 means every earlier page is
        // already held.
        while (page >= 1 && pageLoaded[page] == true) {
            page--
        }
        if (page <= 0) {
            return
        }
        val current = challenge ?: return
        if (loading.getAndSet(true)) {
            return
        }
        loading_previous.visibility = View.VISIBLE

        fetchPreviousPage(current, page)
    }

    abstract fun fetchNextPage(challenge: Challenge, page: Int)

    abstract fun fetchPreviousPage(challenge: Challenge, page: Int)

    private fun centerOnCurrentItem() {
        viewLifecycleOwner.lifecycleScope.launch {
            val index = adapter.competitors.indexOfFirst { it.id == getFocusedUserId() }
            if (index >= 0) {
                val minCompetitor = layoutManager.findFirstVisibleItemPosition()
                val maxCompetitor = layoutManager.findLastVisibleItemPosition()
                // The target is pushed half a screen past the focused row, so scrollToPosition
                // leaves that row nearer the middle. With the focused row at 40 and rows 10 to 19
                // visible, the scroll goes to 44, then is clipped to the last index.
                val center = index + (maxCompetitor - minCompetitor) / 2
                val centerClipped = minOf(center, adapter.competitors.lastIndex)
                ChangersLogger.logMessage(LeaderboardAdapter::class.java.simpleName, "CENTER ON $centerClipped")
                lifecycleScope.launchWhenResumed {
                    ViewUtils.runWhenResumed(this@LeaderboardFragment) {
                        fragment_leaderboard_recyclerView.scrollToPosition(centerClipped)
                    }
                }
            }
        }
    }

    private fun setupAdapter() {
        // currentUserId is left null here because the focused user is passed with each
        // replaceCompetitors call.
        adapter = LeaderboardAdapter(
            metricDistance = App.distanceUnit != DistanceUnit.MI,
            metricWeight = App.weightUnit != WeightUnit.LB,
            listener = getItemStyle(),
            currentUserId = null,
            translation = translation
        )
        fragment_leaderboard_recyclerView.adapter = adapter
    }

    protected abstract fun getItemStyle(): LeaderboardAdapter.CompetitorClickListener

    open fun getLastPage(): Int {
        val count = getItemCount()
        // This is ceiling division of the total count. 61 items at 30 per page give 3 pages, 60
        // give 2, and 0 give 0.
        return if (count % itemsPerPage == 0) count / itemsPerPage else count / itemsPerPage + 1
    }

    abstract fun getTitle(): String

    abstract fun getItemCount(): Int

    abstract fun getInitialPage(): Int

    private fun setupLayoutManager() {
        context?.let {
            layoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
            fragment_leaderboard_recyclerView.layoutManager = layoutManager
        }
    }

    private fun setupSnapHelper() {
        context?.let {
            snapHelper = LinearSnapHelper()
        }
    }

    /**
     * This maps a 1-based rank to its page by the same ceiling rule: ranks 1 to 30 fall on page 1
     * and 31 on page 2.
     */
    protected fun pageOf(value: Int) = if (value % itemsPerPage == 0) value / itemsPerPage else value / itemsPerPage + 1

    protected open fun getCurrentPage(): Int {
        val index = getInitialPage()
        return when {
            // An initial index of 0 selects the last page. Otherwise the index is mapped like a
            // rank, so 45 gives page 2 and 60 gives page 2.
            index == 0 -> getLastPage()
            index % itemsPerPage == 0 -> index / itemsPerPage
            else -> index / itemsPerPage + 1
        }
    }

    private fun buildDistanceLabel(): CharSequence {
        // Coins use the coin label and CO2 follows the weight unit. Every other type, including a
        // null one, follows the distance unit.
        val labelId = when (challenge?.type) {
            ChallengeType.COINS.code -> R.string.recoins_abbreviated
            ChallengeType.CO2.code -> when (App.weightUnit) {
                WeightUnit.LB -> R.string.lb_co2
                else -> R.string.kg_co2
            }
            else -> when (App.distanceUnit) {
                DistanceUnit.MI -> R.string.overview_mile_label
                else -> R.string.overview_km_label
            }
        }
        return translation.formatSingle(labelId)
    }

    protected open fun onItemsLoaded(items: List<Competitor>) {
        ViewUtils.runWhenResumed(this) {
            // The whole list is replaced. The page marked as held is getCurrentPage(), not
            // whichever page was fetched.
            adapter.replaceCompetitors(items, getFocusedUserId())
            val page = getCurrentPage()
            pageLoaded[page] = true

            emptyList.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            fragment_leaderboard_recyclerView.postDelayed({
                ViewUtils.runWhenResumed(this) {
                    // A short final page is filled out with the page before it. With 65 items at
                    // 30 per page, page 3 holds 5 rows, so page 2 is loaded too.
                    if (page == getLastPage() && page > 1 && items.size < itemsPerPage) {
                        loadPreviousPage()
                    }
                    centerOnCurrentItem()
                    setupListeners()
                }
            }, 250)
            // The flag and the top spinner are cleared in a posted block, which is queued ahead of
            // the 250 ms block above. So the loadPreviousPage call there normally finds loading
            // already cleared.
            fragment_leaderboard_recyclerView.post {
                loading_previous.visibility = View.GONE
                loading.set(false)
            }
        }
    }

    protected open fun appendNextPage(items: List<Competitor>, page: Int) {
        ViewUtils.runWhenResumed(this) {
            // Unlike onItemsLoaded, this marks the page number passed in by the subclass.
            pageLoaded[page] = true
            adapter.appendCompetitors(items)
            loading.set(false)
            loading_next.visibility = View.GONE
        }
    }

    protected open fun prependPreviousPage(items: List<Competitor>, page: Int) {
        ViewUtils.runWhenResumed(this) {
            pageLoaded[page] = true
            // Earlier ranks are put in front of the current list. Clearing loading here lets the
            // next scroll or refresh start another fetch.
            adapter.prependCompetitors(items)

            loading.set(false)
            loading_previous.visibility = View.GONE
        }
    }
}
