/*
 * Serializable like pairing the liking community user with a post id; equality and hash combine
 * both, so the user is matched by its full content-based equals.
 */
package com.zenrania.changers.domain.model.community

import java.io.Serializable

class Like : Serializable {

    var user : CommunityUser? = null
    var postId : Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Like) return false

        if (user != other.user) return false
        if (postId != other.postId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null user starts the hash at 0.
        var result = user?.hashCode() ?: 0
        result = 31 * result + postId.hashCode()
        return result
    }

    override fun toString(): String {
        return "Like(user=$user, postId=$postId)"
    }

    companion object {
        private const val serialVersionUID = -6499597452894718L
    }
}
