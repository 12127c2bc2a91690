/*
 * Reads transactions for a date range from the repository's cached list only and filters them in
 * memory, using the repository contract from ReadTransactions. loadLocal delegates to fetchRemote,
 * so both ReadEntity paths call loadCached and never the repository's fetchRemote. Its filter
 * handles only mobility, voucher, lottery and custom types.
 */
package com.zenrania.changers.domain.model.transaction

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.tracking.isCustomActivity
import com.zenrania.changers.domain.model.tracking.isLotteryPurchased
import com.zenrania.changers.domain.model.tracking.isVoucherPurchased
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.ReadEntity.ReadCallback
import kotlinx.coroutines.CoroutineScope

/**
 * No parameter has a default, so callers must choose every filter and flag.
 */
class ReadTransactionsNoNetwork(
    callback: ReadCallback<List<Transaction>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repo: ReadTransactions.TransactionRepository,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val fromDate: String,
    private val toDate: String,
    private val mobilityFilter: List<Int>,
    private val customCategoryFilter: List<String>,
    private val vouchers: Boolean,
    private val lots: Boolean
) : ReadEntity<List<Transaction>>(callback, executor, mainThread) {

    override val entityName = "Transactions+fromDate=$fromDate+toDate=$toDate"

    // Keeps only the transactions whose type passes the enabled filters.
    fun filterTransactions(transactions: List<Transaction>): List<Transaction> {
        val filtered: MutableList<Transaction> = mutableListOf()
        for (transaction in transactions) {
            // Tree, kudos and referral transactions match no branch here and are always dropped
            // unless their code is in mobilityFilter. For example, a kudos transaction still
            // disappears when vouchers and lots are both true.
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
                // A null anywhere from the entity down to the slug leaves nothing to match, so
                // that custom activity is dropped.
                if (customCategoryFilter.contains(transaction.entity?.customActivity?.category?.slug)) {
                    filtered.add(transaction)
                }
            }
        }

        return filtered
    }

    override fun fetchRemote(): List<Transaction> {
        val transactions = repo.loadCached(fromDate, toDate)
        return filterTransactions(transactions)
    }

    override fun loadLocal(): List<Transaction> {
        return fetchRemote()
    }

}
