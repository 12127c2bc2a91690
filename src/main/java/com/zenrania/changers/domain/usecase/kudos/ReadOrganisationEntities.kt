/*
 * Supplies ReadEntity with the entity list for a single organisation, identified by
 * organisationId, through OrganisationRepository. The remote and local hooks both make the same
 * fetchEntities call with that id. The two LongStore tables and the callback pass through to the
 * base class unchanged.
 */
package com.zenrania.changers.domain.usecase.kudos

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadOrganisationEntities(
        callback: ReadEntity.ReadCallback<ArrayList<OrganisationEntity>>,
        backgroundContext: CoroutineScope,
        mainContext: CoroutineScope,
        override val lastUpdateTable: LongStore,
        override val lastFailureTable: LongStore,
        private val repository: OrganisationRepository,
        private val organisationId: Long
) : ReadEntity<ArrayList<OrganisationEntity>>(
        callback, backgroundContext, mainContext) {

    /**
     * Returns the entities for the given organisation id, and may throw IOException, which reaches
     * ReadEntity.
     */
    interface OrganisationRepository {
        @Throws(IOException::class)
        fun fetchEntities(organisationId: Long): ArrayList<OrganisationEntity>
    }

    override val entityName = "OrganisationEntitites"

    /**
     * The id is fixed per instance, so every remote or local read targets the same organisation.
     */
    @Throws(IOException::class)
    override fun fetchRemote() = repository.fetchEntities(organisationId)

    @Throws(IOException::class)
    override fun loadLocal() = repository.fetchEntities(organisationId)
}
