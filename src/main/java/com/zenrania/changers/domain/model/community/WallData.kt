/*
 * Holds a page of the community wall: a total post count and a list of posts, both readable from
 * outside but only assignable inside the class; equality is by value over both.
 */
package com.zenrania.changers.domain.model.community

/**
 * The wall data.
 *
 */
class WallData {
    /**
     * Total count of posts.
     *
     */
    var total = 0
     private set

    /**
     * The <code>Post</code> entries of the wall.
     *
     */
    var posts: List<Post>? = null
     private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WallData) return false

        if (total != other.total) return false
        if (posts != other.posts) return false

        return true
    }

    override fun hashCode(): Int {
        var result = total
        // List hash and equality are element-wise, so they rely on each Post's id-only equals and
        // hash.
        result = 31 * result + (posts?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WallData(total=$total, posts=$posts)"
    }
}
