/*
 * Holds an id, a private user_id and a nullable type, and compares, hashes and prints all three by
 * value.
 */
package com.zenrania.changers.domain.model.notification

class UserPrompts {

    val id = 0
    /**
     * Though private, it is still read from the other object in equals, since Kotlin grants access
     * within the same class.
     */
    private val user_id = 0
    val type: String? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserPrompts) return false

        if (id != other.id) return false
        if (user_id != other.user_id) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with the usual multiplier of 31, and a null type adds 0, so
        // objects that are equal always hash alike.
        var result = id
        result = 31 * result + user_id
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserPrompts(id=$id, user_id=$user_id, type=$type)"
    }
}
