/*
 * Shows a paged list of the user's past challenges. When the view is created, the profile is read
 * first and then the first page of challenges. Each page is merged into a sorted set, and
 * bindProfile rebuilds the whole adapter list from that set on an IO coroutine, applying it once
 * the fragment is resumed. The adapter's load-more callback asks for the next page. isLoading and
 * isEndReached guard it, and loading stops after a page returns fewer than three challenges.
 */
package com.zenrania.changers.view.challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.community.AboutUserFragment
import com.zenrania.commonclient.format.ChangersLogger
import java.util.Comparator
import java.util.SortedSet
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.fragment_previouschallenges.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PreviousChallengesFragment : BaseChallengeFragment() {
    companion object {
        private const val TAG = "PreviousChallengesFragment"
    }

    private lateinit var previousChallengesAdapter: PreviousChallengesAdapter
    /**
     * The set stays sorted by the comparator below. Challenges with the same start date are
     * ordered by id, so only a challenge with the same id is kept once.
     */
    private val previousChallenges: SortedSet<Challenge> = TreeSet(ChallengeComparator())
    /**
     * Set by loadProfile. bindProfile runs only once this is non-null.
     */
    private var currentProfile: Profile? = null
    /**
     * Set in onLoadMore before a page request and cleared after that page is shown, so only one
     * load-more request runs at a time.
     */
    private val isLoading = AtomicBoolean()
    /**
     * Set when a page returns fewer items than the page size. After that, onLoadMore requests
     * nothing.
     */
    private val isEndReached = AtomicBoolean()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_previouschallenges, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The indicator stays visible until bindProfile has applied the first result.
        showLoading()
        loadProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        previousChallengesAdapter = PreviousChallengesAdapter(translation)
        previousChallengesAdapter.listener = clickListener
        fragment_previousChallenges_recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        fragment_previousChallenges_recyclerView.adapter = previousChallengesAdapter
    }

    private fun bindProfile(c: Profile) {
        GlobalScope.launch(Dispatchers.IO) {
            ChangersLogger.logMessage(TAG, "profile: $c\n previous: $previousChallenges")
            // The list is rebuilt from scratch each time: an optional logo, then a section header,
            // then every challenge in set order. The logo is a drawable id under the Allianz
            // flavor, otherwise the organisation's logo if it is set.
            val cls: MutableList<Any> = mutableListOf()
            if (BrandFlavor.isAllianz()) {
                cls.add(R.drawable.leaderboard_logo)
            } else {
                c.organisation.logo?.let {
                    cls.add(it)
                }
            }
            cls.add(PreviousChallengesAdapter.SectionItem(translation.formatSingle(R.string.empty),
                          translation.formatSingle(R.string.previous_challenges_myrank),
                          translation.formatSingle(R.string.previous_challenges_results)))
            // Challenges marked current are left out. A null flag counts as not current.
            previousChallenges.filter { it.current != true }.forEach {
                cls.add(it)
            }
            // UI changes wait until the fragment is resumed. They are skipped if the fragment was
            // detached in the meantime.
            lifecycleScope.launchWhenResumed {
                if (!isAdded) return@launchWhenResumed
                if (previousChallenges.isNotEmpty()) {
                    val oldSize = previousChallengesAdapter.items.size
                    val newSize = cls.size
                    fragment_previousChallenges_recyclerView.visibility = View.VISIBLE
                    fragment_previousChallenges_emptyView.visibility = View.GONE
                    previousChallengesAdapter.profile = c
                    previousChallengesAdapter.items = cls
                    // Only the tail is announced as new. Example: a first page of 3 with a logo
                    // gives 1+1+3 = 5 items, inserted at 0. A second full page makes 8, so 3 are
                    // inserted at position 5.
                    previousChallengesAdapter.notifyItemRangeInserted(oldSize, newSize - oldSize)
                    // After the last page the load-more row, now at newSize, goes.
                    if (isEndReached.get() && !previousChallengesAdapter.isEndReached()) {
                        previousChallengesAdapter.endReached = true
                        previousChallengesAdapter.notifyItemRemoved(newSize)
                    }
                } else {
                    fragment_previousChallenges_recyclerView.visibility = View.INVISIBLE
                    fragment_previousChallenges_emptyView.visibility = View.VISIBLE
                    com.sydalio.android.Sydalio.setText(fragment_previousChallenges_emptyView, translation.formatSingle(R.string.empty_challenges))
                }
                hideLoading()
                // Cleared last, so the next load-more can start only after this page is on screen.
                isLoading.set(false)
            }
        }
    }

    private fun loadProfile() {
        // The first page is requested only after a profile arrives, so challenges are never bound
        // without one.
        ReadProfile(FunctionReadCallback {
            currentProfile = it
            loadPage()
        }, CoroutineScope(Dispatchers.IO), lifecycleScope, profileState,
            SequenceStoreImpl, SharedTimeStore, false).perform()
    }

    private fun loadPage() {
        val itemsPerPage = 3
        // The page number comes from how many challenges are held. With 6 stored and 3 per page,
        // page 3 is requested.
        val page = previousChallenges.size / itemsPerPage + 1
        ChangersLogger.logMessage(TAG, "LOAD PAGE $page")
        ReadChallenges(FunctionReadCallback {
            // A short page marks the end. For example, 2 results for a limit of 3 sets
            // isEndReached.
            if (it.size < itemsPerPage) {
                isEndReached.set(true)
            }
            // The TreeSet sorts the new challenges into place and drops any with an id it already
            // holds.
            previousChallenges.addAll(it)
            currentProfile?.let { bindProfile(it) }
        }, CoroutineScope(Dispatchers.IO), lifecycleScope, repository,
            SequenceStoreImpl, SharedTimeStore, true, fromPage = page, limit = itemsPerPage).perform()
    }

    private val clickListener = object : PreviousChallengesAdapter.ChallengeClickListener {
        override fun onUserClick(user: Competitor) {
            val sheetDialog = AboutUserFragment.newInstance(user)
            sheetDialog.showNow(childFragmentManager, AboutUserFragment::class.simpleName)
        }

        override fun onLoadMore() {
            // getAndSet claims the flag atomically, so repeated calls from the adapter start at
            // most one request until bindProfile clears it.
            if (!isEndReached.get() && !isLoading.getAndSet(true)) {
                loadPage()
            }
        }
    }

    private fun showLoading() {
        fragment_previousChallenges_loading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        fragment_previousChallenges_loading.visibility = View.GONE
    }

    // Latest start date first; challenges without a start date go last.
    private class ChallengeComparator : Comparator<Challenge> {
        /**
         * A result of 0 would make the TreeSet treat two challenges as one, which is why equal
         * dates fall back to id. For example, ids 4 and 9 starting on the same date sort 4 before
         * 9.
         */
        override fun compare(a: Challenge?, b: Challenge?): Int {
            val e1 = a?.startDate
            val e2 = b?.startDate
            return when {
                e1 == null -> 1
                e2 == null -> -1
                else -> e2.compareTo(e1).takeIf { it != 0 } ?: compareValues(a?.id, b?.id)
            }
        }
    }
}
