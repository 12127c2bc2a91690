/*
 * Serializable team tied to an organisation and a team type, whose string form is just its name.
 */
package com.zenrania.changers.domain.model.challenge

import java.io.Serializable

class Team(
        val id: Long,
        val name: String,
        val organisationId: Long,
        val teamTypeId: Long,
        val teamType: TeamType? = null) : Serializable {
    /**
     * Equality and hash both use only id, so two teams with the same id match even when other
     * fields differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Team)
            return false
        return other.id == id
    }

    override fun hashCode(): Int {
        var result = id.hashCode()

        return result
    }

    override fun toString(): String {
        return name
    }
}
