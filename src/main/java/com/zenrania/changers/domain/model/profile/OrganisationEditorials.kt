/*
 * Holds four nullable pieces of text and compares, hashes and prints them by value. Serializable
 * lets instances pass through Java serialization. Because all four fields are vals fixed at null
 * with no constructor to set them, any other content can only arrive by a route that writes fields
 * directly, such as reflection or deserialization.
 */
package com.zenrania.changers.domain.model.profile

import java.io.Serializable

class OrganisationEditorials : Serializable {

    val faq: String? = null

    val privacy_policy: String? = null

    val terms_of_service: String? = null
    val description: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrganisationEditorials) return false

        if (faq != other.faq) return false
        if (privacy_policy != other.privacy_policy) return false
        if (terms_of_service != other.terms_of_service) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        // Calling hashCode on a nullable String uses Kotlin's Any?.hashCode extension, which
        // returns 0 for null, so an all-null instance hashes to 0.
        var result = faq.hashCode()
        result = 31 * result + privacy_policy.hashCode()
        result = 31 * result + terms_of_service.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "OrganisationEditorials(faq=$faq, privacy_policy=$privacy_policy, terms_of_service=$terms_of_service, description=$description)"
    }

}
