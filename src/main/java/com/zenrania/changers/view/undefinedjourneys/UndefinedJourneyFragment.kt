package com.zenrania.changers.view.undefinedjourneys

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.FragmentUndefinedJourneyListBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Either
import com.zenrania.changers.domain.model.shared.Left
import com.zenrania.changers.domain.model.shared.Right
import com.zenrania.changers.domain.model.tracking.ReadUndefinedJourneys
import com.zenrania.changers.domain.model.tracking.ReadUndefinedJourneysCount
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.stats.StatisticsActivity
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyAdapter.HeaderItem
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class UndefinedJourneyFragment : UndefinedJourneyFragmentBase() {
    private var items: List<Either<UndefinedJourney, HeaderItem>> = emptyList()
    private var filteredItems: List<Either<UndefinedJourney, HeaderItem>> = emptyList()
    private lateinit var adapter: UndefinedJourneyAdapter
    private var listener: OnUndefinedJourneyInteractionListener? = null
    private lateinit var binding: FragmentUndefinedJourneyListBinding

    private val journeyReader = RepositoryProvider.instance.provideUndefinedJourneysReader()
    private val countSubject = RepositoryProvider.instance.provideGoalRepository()

    /**
     * Assigning a new list reruns the filter. The setter runs only on assignment, not when the
     * list's contents change.
     */
    var selectedIds: List<Long> = emptyList()
        set(value) {
            field = value
            filterJourneys()
        }

    private val journeysCallback = object : ReadEntity.ReadCallback<List<UndefinedJourney>> {
        override fun onSuccess(entity: List<UndefinedJourney>) {
            ChangersLogger.logMessage(TAG, "GOT " + entity.size + " UNDEFINED journeys")
            applyContents(entity)
            updateErrorState(false)
        }

        override fun onError(throwable: Throwable) {
            updateErrorState(true)
        }

        // A failed read that still has cached journeys is shown like a success, with no error
        // view.
        override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<UndefinedJourney>) {
            ChangersLogger.logMessage(TAG, "GOT " + cachedVersion.size + " UNDEFINED journeys")
            applyContents(cachedVersion)
            updateErrorState(false)
        }
    }

    private fun updateErrorState(error: Boolean?) {

        // Callbacks can arrive after the fragment is detached. The binding is only touched while
        // it is added.
        if (isAdded) {
            if (error == true) {
                binding.loadingBinding.root.visibility = View.GONE
                binding.emptyLayout.visibility = View.GONE
                binding.errorText.visibility = View.VISIBLE
                Sydalio.setText(
                    binding.errorText,
                    getTranslation().formatSingle(R.string.could_not_load_undefined)
                )
            } else {
                binding.loadingBinding.root.visibility = View.GONE
                binding.emptyLayout.visibility = View.GONE
                binding.errorText.visibility = View.GONE
            }
        }
    }

    // Sorts the new journeys, groups them by start day with a header per day and appends them to the list
    private fun applyContents(c: List<UndefinedJourney>) {
        // Each page is grouped on its own. A day that spans two fetched pages therefore gets a
        // header in each page.
        GlobalScope.launch(Dispatchers.IO) {
            ChangersLogger.logMessage(TAG, "Contents before: $items")
            ChangersLogger.logMessage(TAG, "New contents: $c")
            // Sorted oldest first. Reversing at the end puts the newest day first, with each
            // header above its journeys.
            val index = c.sortedWith(UndefinedJourneyComparator())

            val headerItems: MutableList<Either<UndefinedJourney, HeaderItem>> = mutableListOf()
            if (0 < index.size) {
                var i = 0
                while (true) {
                    val startTimeStart = index[i].startTime()?.toLocalDate()
                    var counter = 0
                    var sumDistance = 0.0
                    // Journeys are grouped by consecutive runs of the same local start date. This
                    // relies on the sort above keeping same-day journeys together.
                    while (i < index.size && startTimeStart == index[i].startTime()?.toLocalDate()) {
                        headerItems.add(Left(index[i]))
                        // A journey with no distance adds 0 km to the day total.
                        sumDistance += index[i].distance?.kilometers ?: 0.0
                        counter++
                        i++
                    }
                    // Journeys with a null start date are still listed, but no header is added for
                    // them.
                    startTimeStart?.let {
                        headerItems.add(
                            Right(
                                HeaderItem(
                                    date = it,
                                    count = counter,
                                    distance = Distance(sumDistance)
                                )
                            )
                        )
                    }
                    if (i >= index.size) break
                }
            }

            // Example: sorted [Mon 09:00, Mon 14:00, Tue 08:00] builds [Mon 09, Mon 14, Hdr
            // Mon(2), Tue 08, Hdr Tue(1)]. Reversed, that becomes [Hdr Tue, Tue 08, Hdr Mon, Mon
            // 14, Mon 09].
            val reversed = headerItems.reversed()
            // Replaced with a new list rather than mutated. The new page goes after the pages
            // already loaded.
            items = items + reversed
            ChangersLogger.logMessage(TAG, "Contents after: $items")
            filterJourneys()
        }
    }

    private fun showEmptyView() {
        binding.emptyLayout.visibility = View.VISIBLE
    }

    private fun showLoading() {
        binding.loadingBinding.root.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.loadingBinding.root.visibility = View.GONE
    }

    private fun hideEmptyView() {
        binding.emptyLayout.visibility = View.GONE
    }

    private fun hideErrorView() {
        binding.errorText.visibility = View.GONE
    }

    private fun updateAdapter(list: List<Either<UndefinedJourney, HeaderItem>>) {
        val activity = lifecycleActivity
        // Skips updates once the fragment is detached or the host activity is finishing. An empty
        // result shows the empty view instead of the list.
        if (isAdded && activity != null && !activity.isFinishing) {
            adapter.setItems(list)
            adapter.notifyDataSetChanged()
            hideLoading()
            hideErrorView()
            if (list.isEmpty()) {
                showEmptyView()
            } else {
                hideEmptyView()
            }
        }
    }

    private fun fetchJourneys() {
        showLoading()
        // Passes the current size of items, header rows included, together with the page size of
        // 20.
        ReadUndefinedJourneys(
            journeysCallback,
            CoroutineScope(Dispatchers.IO),
            CoroutineScope(Dispatchers.Main),
            journeyReader,
            items.size,
            UNDEFINED_JOURNEY_COUNT,
            SharedTimeStore,
            SequenceStoreImpl
        )
            .perform()
    }

    // Journeys whose id is in selectedIds are left out, and so is a day header with no journey left under it
    private fun filterJourneys() {
        GlobalScope.launch(Dispatchers.IO) {
            ChangersLogger.logMessage(TAG, "Filter: $selectedIds")
            val filtered = ArrayList<Either<UndefinedJourney, HeaderItem>>()
            for ((index, item) in items.withIndex()) {
                var visible: Boolean? = true
                // Headers and selected journeys start hidden. A header is then shown again only if
                // the scan below finds an unselected journey before the next header.
                if (item !is Left || selectedIds.contains(item.value.id)) {
                    visible = false
                    if (item is Right) {
                        val next = index + 1
                        var idx = next
                        if (next < items.size) {
                            while (idx < items.size) {
                                val nextItem = items.getOrNull(idx)
                                if (nextItem is Left && !selectedIds.contains(nextItem.value.id)) {
                                    visible = true
                                    break
                                } else if (nextItem is Right) {
                                    break
                                }
                                idx++
                            }
                        }
                    }
                }
                if (visible == true) filtered.add(item)
            }
            // publishTransactions reads this list, so selected journeys are never published.
            filteredItems = filtered

            ChangersLogger.logMessage(TAG, "filtered: $filteredItems")
            // Adapter and view updates wait until the fragment is resumed, because this block runs
            // in a background coroutine.
            lifecycleScope.launchWhenResumed {
                updateAdapter(filtered)
            }
        }
    }

    private val loadStarted = AtomicBoolean(false)

    private fun loadJourneyCount() {
        ReadUndefinedJourneysCount(
            FunctionReadCallback { count: Int ->
                loadStarted.set(false)
                // A count of zero shows the empty view without fetching any journeys.
                if (count > 0) {
                    fetchJourneys()
                } else {
                    showEmptyView()
                    hideLoading()
                }
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            countSubject,
            SharedTimeStore,
            SequenceStoreImpl,
            true
        ).perform()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement the listener, otherwise attaching throws.
        if (context is OnUndefinedJourneyInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnListFragmentInteractionListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentUndefinedJourneyListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Only one count read runs at a time. The callback resets the flag, so a later onStart
        // reads the count again.
        if (loadStarted.getAndSet(true)) return
        showLoading()

        loadJourneyCount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        adapter = UndefinedJourneyAdapter(binding.journeyList.context, listener)
        binding.journeyList.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(context)
        binding.journeyList.layoutManager = linearLayoutManager

        Sydalio.setText(
            binding.emptyTitle,
            getTranslation().formatSingle(R.string.undefined_emptyview_title)
        )
        Sydalio.setText(
            binding.emptyText,
            ValueFormatter
                .parseHtml(getTranslation().formatSingle(R.string.undefined_emptyview_text))
        )

        binding.emptyText.setOnClickListener {
            val currentActivity = lifecycleActivity
            if (currentActivity != null) {
                // Finishes this activity and those below it with the same affinity before opening
                // statistics, so back does not return here.
                currentActivity.finishAffinity()
                startActivity(StatisticsActivity.createIntent(currentActivity))
            }
        }


        binding.journeyList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val root = binding.loadingBinding.root
                // The visible loading view blocks duplicate fetches, since fetchJourneys shows it
                // before reading. Example: with 25 adapter items, a fetch starts once position 24
                // is visible.
                if (root.visibility != View.VISIBLE
                    && (linearLayoutManager.findLastVisibleItemPosition() > adapter.getItems().size - 2)
                ) {
                    fetchJourneys()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * Sends only visible journeys that have a best guess, using that guess's code as the type.
     * Headers and journeys without a guess are left out.
     */
    fun publishTransactions() {
        listener?.onTransactionsSelected(
            filteredItems.mapNotNull {
                if (it is Left && it.value.bestGuess != null) ITrackingApi.DefineJourneysRequestData.JourneyDefinition(
                    journeyId = it.value.id,
                    mobilityTypeCode = it.value.bestGuess!!.code
                ) else null
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnUndefinedJourneyInteractionListener {
        fun onJourneyClicked(journey: UndefinedJourney)
        fun onJourneyLongClicked(journey: UndefinedJourney)
        fun onJourneyTypeChanged(journey: UndefinedJourney, type: TransactionType)
        fun onTransactionsSelected(journeys: List<ITrackingApi.DefineJourneysRequestData.JourneyDefinition>)
    }

    companion object {
        private const val UNDEFINED_JOURNEY_COUNT: Int = 20
        val TAG = UndefinedJourneyFragment::class.java.simpleName
    }
}
