/*
 * Tests ReadTransactions.filterTransactions on its own: the repository, stores and callback are
 * no-op objects, and both scopes use Dispatchers.Unconfined. Seven transactions of different kinds
 * run through two switch settings, with the custom-category filter fixed to bike. The kept ids
 * must come back in input order.
 */
package com.zenrania.changers.domain.model.transaction

import com.zenrania.changers.domain.model.activity.ActivityEntity
import com.zenrania.changers.domain.model.activity.CustomActivity
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.statistics.CustomCategory
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.storage.LongStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

/** The activity list's filter: which transactions the type and category switches keep. */
class ReadTransactionsTest {
    private val store = object : LongStore {
        override fun put(key: String, value: Long) {}
        // Every key reads as 0, and writes are dropped.
        override fun get(key: String): Long = 0
    }
    private val repo = object : ReadTransactions.TransactionRepository {
        override fun loadCached(fromDate: String, toDate: String) = emptyList<Transaction>()
        override fun fetchRemote(fromDate: String, toDate: String) = emptyList<Transaction>()
    }
    private val callback = object : ReadEntity.ReadCallback<List<Transaction>> {
        override fun onSuccess(result: List<Transaction>) {}
        override fun onErrorWithCached(error: Throwable, cached: List<Transaction>) {}
        override fun onError(error: Throwable) {}
    }

    /**
     * Only id and type are set, plus a nested custom category when a slug is given; every other
     * field is null.
     */
    private fun tx(id: Long, type: TransactionType?, slug: String? = null) = Transaction(
        id, null, null, type, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        slug?.let { ActivityEntity(id = id, customActivity = CustomActivity(id = id, category = CustomCategory(id = id, slug = slug))) },
    )

    private fun read(vouchers: Boolean, trees: Boolean) = ReadTransactions(
        callback, CoroutineScope(Dispatchers.Unconfined), CoroutineScope(Dispatchers.Unconfined), repo, store, store,
        "2024-01-01", "2024-01-31", customCategoryFilter = listOf("bike"), vouchers = vouchers, trees = trees,
    )

    @Test
    fun keepsMobilityAndTheSwitchedOnKindsInOrder() {
        val all = listOf(
            tx(1, TransactionType.VOUCHER_PURCHASED),
            tx(2, TransactionType.ACTIVITY_CYCLING),
            tx(3, TransactionType.CUSTOM_ACTIVITY, "bike"),
            tx(4, TransactionType.CUSTOM_ACTIVITY, "food"),
            tx(5, TransactionType.TREE_PLANTED),
            tx(6, null),
            tx(7, TransactionType.ACTIVITY_RUNNING),
        )

        // With vouchers off and trees on, 1 (voucher), 4 (food, outside the filter) and 6 (no
        // type) drop, leaving cycling, bike, tree and running.
        assertEquals(listOf(2L, 3L, 5L, 7L), read(vouchers = false, trees = true).filterTransactions(all).map { it.id })
        // Swapping the switches drops the tree, 5, and keeps the voucher, 1, while 4 and 6 stay
        // out either way.
        assertEquals(listOf(1L, 2L, 3L, 7L), read(vouchers = true, trees = false).filterTransactions(all).map { it.id })
    }
}
