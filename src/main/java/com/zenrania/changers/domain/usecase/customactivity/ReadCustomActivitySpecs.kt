/*
 * Plugs the custom-activity specs of one category into ReadEntity. It passes the callback and
 * scopes to the base class and supplies a fixed force-refresh flag, the timestamp stores, and
 * reads through CustomActivitySpecsRepository keyed by categoryId.
 */
package com.zenrania.changers.domain.usecase.customactivity

import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.storage.LongStore
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadCustomActivitySpecs(
    private val categoryId: Long,
    callback: CustomActivitySpecsCallback,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: CustomActivitySpecsRepository,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val forceRefresh: Boolean
) : ReadEntity<List<CustomActivitySpec>>(callback, executor, mainThread) {

    /**
     * Includes the category id, so each category gets its own name; for example, categoryId 7
     * gives CustomActivity[7].
     */
    override val entityName: String
        get() = "CustomActivity[$categoryId]"

    override fun shouldForceRefresh(): Boolean {
        return forceRefresh;
    }

    @Throws(IOException::class)
    override fun fetchRemote(): List<CustomActivitySpec> {
        return repository.loadLocal(categoryId)
    }

    @Throws(IOException::class)
    override fun loadLocal(): List<CustomActivitySpec> {
        return repository.fetchRemote(categoryId)
    }

    /**
     * Both calls take the category id and may throw IOException.
     */
    interface CustomActivitySpecsRepository {
        @Throws(IOException::class)
        fun fetchRemote(categoryId: Long):List<CustomActivitySpec>
        @Throws(IOException::class)
        fun loadLocal(categoryId: Long):List<CustomActivitySpec>
    }

    /**
     * Narrows ReadCallback to the spec list so callers can implement a named type; the constructor
     * accepts only this type.
     */
    interface CustomActivitySpecsCallback : ReadEntity.ReadCallback<List<CustomActivitySpec>>
}
