/*
 * Maps notification categories to their slug strings and back.
 */
package com.zenrania.changers.domain.model.notification

import java.util.Locale

enum class NotificationCategory(val slug: String) {
    ACTIVITY("activity"),
    TREE("tree"),
    DONATION("donation"),
    COMMUNITY("community"),
    MARKETPLACE("marketplace"),
    ADMIN("admin"),
    CHALLENGE("challenge"),
    RECOGNITION("recognition"),
    REFERRAL("user_referral");

    companion object SlugLookup {
        /**
         * Both sides are lowercased and trimmed, so " Tree " finds TREE, and an unknown slug gives
         * null; REFERRAL matches only user_referral.
         */
        fun findBySlug(slug: String): NotificationCategory? {
            return values().find {
                slug.lowercase(Locale.US).trim() == it.slug.lowercase(Locale.US).trim()
            }
        }
    }
}
