/*
 * Plugs the custom-activity category list into ReadEntity, with both reads served by one Storage.
 * Unlike the other readers here, it overrides isPreLoad from the preLoad flag and does not
 * override shouldForceRefresh.
 */
package com.zenrania.changers.domain.usecase.customactivity

import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadCustomCategories(
    callback: ReadEntity.ReadCallback<List<CustomActivityCategory>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repo: Storage<List<CustomActivityCategory>>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val preLoad: Boolean,
) : ReadEntity<List<CustomActivityCategory>>(
    callback, executor,
    mainThread
) {

    override val entityName: String
        get() = "CustomActivityCategory"

    override val isPreLoad: Boolean
        get() = preLoad

    /**
     * The return type is inferred from Storage.load(); only loadLocal declares IOException.
     */
    override fun fetchRemote() = repo.load()

    @Throws(IOException::class)
    override fun loadLocal() = repo.read()
}
