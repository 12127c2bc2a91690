/*
 * Fits a Profile into the ReadEntity read flow: the base class gets the callback and both scopes,
 * while this subclass supplies the entity name, the two LongStore tables, and remote and local
 * loaders that both go through one Storage.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadProfile(
	callback: ReadEntity.ReadCallback<Profile>, backgroundScope: CoroutineScope,
	mainScope: CoroutineScope,
	private val repository: Storage<Profile>,
	override val lastUpdateTable: LongStore,
	override val lastFailureTable: LongStore,
	private val forceRefresh: Boolean = false,
	private val preLoad: Boolean = false
) : ReadEntity<Profile>(callback, backgroundScope, mainScope) {

    override val entityName = "Profile"

    override fun shouldForceRefresh() = forceRefresh

    /**
     * Defaults to false, unlike ReadUserReferral, where preLoad defaults to true.
     */
    override val isPreLoad get() = preLoad

    override fun fetchRemote() = repository.load()

    @Throws(IOException::class)
    override fun loadLocal() = repository.read()
}
