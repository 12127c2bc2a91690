package com.zenrania.changers.domain.model.kudos

/** A part of an organisation (e.g. an office) that users belong to, with its areas (e.g. departments). */
data class OrganisationEntity(
    val id: Long?,
    val name: String? = null,
    val settings: OrganisationEntitySettings? = null,
    val areas: List<OrganisationArea>? = null,
) {
    data class OrganisationArea(
        val id: Long?,
        val name: String? = null,
        val parentId: Long? = null,
    )

    data class OrganisationEntitySettings(
        val kudosEnabled: Boolean?,
        val selectable: Boolean? = null,
        val continueFlow: Boolean? = null,
    )
}
