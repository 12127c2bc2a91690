/*
 * Mutable link between a user and a team of a given type, optionally carrying the team object;
 * equality, hash and text cover all four fields.
 */
package com.zenrania.changers.domain.model.challenge

import java.io.Serializable

class UserTeam : Serializable {
    var userId : Long = 0
    var teamId : Long = 0
    var teamTypeId : Long = 0
    var team : Team? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserTeam) return false

        // Negated any-field-differs check: equal only when all four match, with team compared
        // through its id-only equals.
        return !(userId != other.userId || teamId != other.teamId ||
                teamTypeId != other.teamTypeId || team != other.team)
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + teamId.hashCode()
        result = 31 * result + teamTypeId.hashCode()
        // A null team adds 0, keeping the hash defined when no team object is attached.
        result = 31 * result + (team?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserTeam(userId=$userId, teamId=$teamId, teamTypeId=$teamTypeId, team=$team)"
    }


}
