/*
 * Serializable community post with author, text, team arrays and like and comment state; identity
 * is the id alone, so changing the mutable like flag or count leaves equality and hashing
 * unchanged.
 */
package com.zenrania.changers.domain.model.community

import java.io.Serializable

data class Post(
        val id: Long,
        val user: CommunityUser,
        val post: String,
        val teamIds: Array<Long>,
        val teamNames: Array<String>,
        val teamTypeNames: Array<String>,
        val image: String?,
        var like: Boolean,
        var likeCount: Int,
        val comment: Boolean,
        val commentCount: Int,
        val createdAt: String,
        val updatedAt: String,
        val likes: Array<Like>?) : Serializable {

    /**
     * These overrides replace the data-class versions, which would compare the array fields by
     * reference; null or a non-Post never matches.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            // posts are equal when their ids match
            is Post -> other.id == id
            else -> false
        }
    }

    override fun hashCode() = id.hashCode()

    override fun toString(): String {
        // contentToString prints array elements rather than array identities; likes prints null
        // when absent.
        return "Post(id=$id, user=$user, post=$post, teamIds=${teamIds.contentToString()}, teamNames=${teamNames.contentToString()}, teamTypeNames=${teamTypeNames.contentToString()}, image=$image, like=$like, likeCount=$likeCount, comment=$comment, commentCount=$commentCount, createdAt=$createdAt, updatedAt=$updatedAt, likes=${likes?.contentToString()})"
    }

    companion object {
        private const val serialVersionUID = -6499591761257477L
    }
}
