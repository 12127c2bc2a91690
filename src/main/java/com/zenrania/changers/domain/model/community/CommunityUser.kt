/*
 * Serializable community member holding an id, image, name parts and an array of teams; equality,
 * hash and text are computed over every field, with the array handled by its contents.
 */
package com.zenrania.changers.domain.model.community

import java.io.Serializable

class CommunityUser : Serializable {

    var id : Long = 0
    var image : String? = null
    var teams : Array<Team?>? = null
    var lastname : String? = null
    var firstname : String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommunityUser) return false

        if (id != other.id) return false
        if (image != other.image) return false
        // Arrays.equals compares element by element and treats two null arrays as equal; elements
        // are this package's Team, which keeps the default reference equality.
        if (!java.util.Arrays.equals(teams, other.teams)) return false
        if (lastname != other.lastname) return false
        if (firstname != other.firstname) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        // contentHashCode pairs with the content-based equals above; a null array hashes to 0.
        result = 31 * result + (teams?.contentHashCode() ?: 0)
        result = 31 * result + (lastname?.hashCode() ?: 0)
        result = 31 * result + (firstname?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommunityUser(id=$id, image=$image, teams=${teams?.contentToString()}, lastname=$lastname, firstname=$firstname)"
    }

    companion object {
        private const val serialVersionUID = -6491278363711207L
    }
}
