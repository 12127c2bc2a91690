/*
 * Loads transactions for a date range from a TransactionRepository and trims them in memory by
 * type and, for custom activities, by category slug. Both load paths pass the repository's list
 * through filterTransactions, so the caller sees the same filtering whichever path ReadEntity
 * picks. The flags default to on and mobilityFilter defaults to every sorted activity code, while
 * customCategoryFilter must be given.
 */
package com.zenrania.changers.domain.model.transaction

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.isCustomActivity
import com.zenrania.changers.domain.model.tracking.isKudos
import com.zenrania.changers.domain.model.tracking.isLotteryPurchased
import com.zenrania.changers.domain.model.tracking.isTreePlanted
import com.zenrania.changers.domain.model.tracking.isUserReferral
import com.zenrania.changers.domain.model.tracking.isVoucherPurchased
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.ReadEntity.ReadCallback
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadTransactions(
    callback: ReadCallback<List<Transaction>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repo: TransactionRepository,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val fromDate: String,
    private val toDate: String,
    private val mobilityFilter: List<Int> = TransactionType.getSortedActivities().map { it.code },
    private val customCategoryFilter: List<String>,
    private val vouchers: Boolean = true,
    private val lots: Boolean = true,
    override val isPreLoad: Boolean = false,
    private val trees: Boolean = true,
    private val kudos: Boolean = true,
    private val referral: Boolean = true,
    private val forceRefresh: Boolean = false
) : ReadEntity<List<Transaction>>(callback, executor, mainThread) {

    // Neither repository method takes a type filter, so all type and category filtering happens in
    // this class.
    interface TransactionRepository {
        fun loadCached(fromDate: String, toDate: String): List<Transaction>

        @Throws(IOException::class, InterruptedException::class)
        fun fetchRemote(fromDate: String, toDate: String): List<Transaction>
    }

    override val entityName = "Transactions+fromDate=$fromDate+toDate=$toDate"
    override fun shouldForceRefresh() = forceRefresh

    // Keeps only the transactions whose type passes the enabled filters.
    fun filterTransactions(transactions: List<Transaction>): List<Transaction> {
        val filtered: MutableList<Transaction> = mutableListOf()
        for (transaction in transactions) {
            // The mobility check runs first, so a transaction whose code is listed is kept no
            // matter which later branch it would match. A transaction with a null type gives a
            // null code, which no Int in the list equals.
            if (mobilityFilter.contains(transaction.transactionTypeId?.code)) {
                filtered.add(transaction)
            } else if (transaction.transactionTypeId.isVoucherPurchased()) {
                if (vouchers) {
                    filtered.add(transaction)
                }
            } else if (transaction.transactionTypeId.isLotteryPurchased()) {
                if (lots) {
                    filtered.add(transaction)
                }
            } else if (transaction.transactionTypeId.isCustomActivity()) {
                // A custom activity passes only when its category slug is in the list. A missing
                // entity, activity, category or slug gives null and drops it. For example, the
                // filter ["sport"] keeps a "sport" entry and drops a "medical" one.
                if (customCategoryFilter.contains(transaction.entity?.customActivity?.category?.slug)) {
                    filtered.add(transaction)
                }
            } else if (transaction.transactionTypeId.isTreePlanted()) {
                if (trees) {
                    filtered.add(transaction)
                }
            } else if (transaction.transactionTypeId.isKudos()) {
                if (kudos) {
                    filtered.add(transaction)
                }
            } else if (transaction.transactionTypeId.isUserReferral()) {
                if (referral) {
                    filtered.add(transaction)
                }
            }
        }

        // Input order is kept, and a transaction that matches none of the branches never reaches
        // this list.
        return filtered
    }

    // Both overrides filter in the same way and differ only in which repository call they make.
    override fun fetchRemote(): List<Transaction> {
        val transactions = repo.loadCached(fromDate, toDate)
        return filterTransactions(transactions)
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun loadLocal(): List<Transaction> {
        val transactions = repo.fetchRemote(fromDate, toDate)
        return filterTransactions(transactions)
    }

}
