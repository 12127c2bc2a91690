/*
 * Builds the list of transaction types a summary request should cover from the constructor's
 * filters and flags, then asks a SummaryRepository for summaries between two date strings.
 * ReadEntity drives the run with the callback and the two coroutine scopes, and this class
 * supplies the cache key, the force-refresh flag and the load itself. The remote path and the
 * local path run the same repository query.
 */
package com.zenrania.changers.domain.model.transaction

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.model.activity.TransactionSummary
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.ReadEntity.ReadCallback
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadSummary(
    callback: ReadCallback<List<TransactionSummary>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repo: SummaryRepository,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val fromDate: String,
    private val toDate: String,
    private val mobilityFilter: List<Int> = TransactionType.getSortedActivities().map { it.code },
    private val customCategoryFilter: List<String> = listOf(
        "nutrition",
        "sport",
        "medical",
        "conscious_living",
        "safety"
    ),
    private val vouchers: Boolean = true,
    private val lots: Boolean = true,
    private val trees: Boolean = true,
    private val kudos: Boolean = true,
    private val referral: Boolean = true,
    private val forceRefresh: Boolean = false
) : ReadEntity<List<TransactionSummary>>(callback, executor, mainThread) {

    // The type list is the only filter the repository receives, so the custom category slugs never
    // reach it.
    interface SummaryRepository {
        @Throws(IOException::class, InterruptedException::class)
        fun fetchSummaries(fromDate: String, toDate: String, transactionTypes: List<TransactionType>): List<TransactionSummary>
    }

    // The key combines both dates, so each date range counts as its own entity, and it matches the
    // string ReadTransactions builds for the same range.
    override val entityName = "Transactions+fromDate=$fromDate+toDate=$toDate"
    override fun shouldForceRefresh() = forceRefresh

    @Throws(IOException::class, InterruptedException::class)
    override fun fetchRemote(): List<TransactionSummary> {
        return loadLocal()
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun loadLocal(): List<TransactionSummary> {
        val transactionTypeFilter = mutableListOf<TransactionType>()
        // Codes that fromCode cannot map are skipped without an error, so an unknown code adds
        // nothing to the filter.
        for (typeId in mobilityFilter) {
            TransactionType.fromCode(typeId)?.let { type ->
                transactionTypeFilter.add(type)
            }
        }
        // Any non-empty category list adds the single CUSTOM_ACTIVITY type, and which categories
        // were chosen is lost here. With all defaults, six types follow the mobility ones.
        if (customCategoryFilter.isNotEmpty()) {
            transactionTypeFilter.add(TransactionType.CUSTOM_ACTIVITY)
        }
        if (vouchers) {
            transactionTypeFilter.add(TransactionType.VOUCHER_PURCHASED)
        }
        if (lots) {
            transactionTypeFilter.add(TransactionType.LOTTERY_PURCHASED)
        }
        if (trees) {
            transactionTypeFilter.add(TransactionType.TREE_PLANTED)
        }
        if (kudos) {
            transactionTypeFilter.add(TransactionType.KUDOS)
        }
        if (referral) {
            transactionTypeFilter.add(TransactionType.USER_REFERRAL)
        }
        return repo.fetchSummaries(fromDate, toDate, transactionTypeFilter)

    }

}
