/*
 * Plugs one page of the current user's wall posts into ReadEntity, with the page set by offset and
 * limit at construction. Both the remote and local paths end in the same OwnPostsRepository call,
 * so either path yields the same page.
 */
package com.zenrania.changers.domain.usecase.community

import com.zenrania.changers.domain.model.community.WallData
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.storage.LongStore
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadOwnPosts(
    callback: ReadEntity.ReadCallback<WallData>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: OwnPostsRepository,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val offset: Int,
    private val limit: Int,
    private val forceRefresh: Boolean
) : ReadEntity<WallData>(callback, executor, mainThread) {

    /**
     * ReadPosts reports the same name.
     */
    override val entityName: String
        get() = "WallData"

    override fun shouldForceRefresh(): Boolean {
        return forceRefresh
    }

    /**
     * Delegates to loadLocal, so a refresh and a local read each make one fetchOwnPosts(offset,
     * limit) call, with no caching in this class.
     */
    @Throws(IOException::class)
    override fun fetchRemote(): WallData {
        return loadLocal()
    }

    @Throws(IOException::class)
    override fun loadLocal(): WallData {
        return repository.fetchOwnPosts(offset, limit)
    }

    /**
     * The single call may throw IOException; offset and limit are passed through unchecked.
     */
    interface OwnPostsRepository {
        @Throws(IOException::class)
        fun fetchOwnPosts(offset: Int, limit: Int): WallData
    }
}
