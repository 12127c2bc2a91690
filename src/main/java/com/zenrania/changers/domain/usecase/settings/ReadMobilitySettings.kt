/*
 * Adapts a Storage of MobilitySettings lists to the ReadEntity base by filling in its hooks:
 * fetchRemote delegates to the storage's load, loadLocal to its read, and the constructor flag
 * answers shouldForceRefresh.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage

import java.io.IOException

import kotlinx.coroutines.CoroutineScope

class ReadMobilitySettings(
	callback: ReadEntity.ReadCallback<List<MobilitySettings>>,
	executor: CoroutineScope,
	mainThread: CoroutineScope,
	private val repository: Storage<List<MobilitySettings>>,
	override val lastUpdateTable: LongStore,
	override val lastFailureTable: LongStore,
	private val forceRefresh: Boolean

) : ReadEntity<List<MobilitySettings>>(callback, executor, mainThread) {

	override val entityName: String = "MobilitySettings"

	override fun shouldForceRefresh(): Boolean {
		// The flag is fixed at construction, so an instance gives the same answer on every call.
		return forceRefresh
	}

	override fun fetchRemote(): List<MobilitySettings> {
		return repository.load()
	}

	/**
	 * Marks IOException as checked for Java callers.
	 */
	@Throws(IOException::class)
	override fun loadLocal(): List<MobilitySettings>? {
		return repository.read()
	}

}
