/*
 * A fixed set of constants, each of which the companion can turn into its lowercase name.
 */
package com.zenrania.changers.domain.model.notification

import java.util.Locale

enum class PushType {
    PERSONAL_DAILY,
    PERSONAL_WEEKLY,
    PERSONAL_MONTHLY,
    DAILY,
    WEEKLY,
    MONTHLY,
    TREE,
    COMMUNITY,
    CHALLENGE,
    ACTIVITY,
    DONATION,
    ADMIN,
    MARKETPLACE,
    USER_REFERRAL,
    RECOGNITION;

    companion object {

        fun toLowercaseName(obj: PushType): String {
            return obj.name.lowercase(Locale.US).trim()
        }
    }
}
