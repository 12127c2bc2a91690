package com.zenrania.changers.shared

import com.zenrania.changers.BuildConfig
import com.zenrania.changers.domain.model.profile.Profile

/** Feature questions that depend on the build and the brand. */
object Features {
    fun isBielefeld() = BrandFlavor.instance.isBielefeld()

    /** Inviting friends needs the build switch and a referral programme of the user's organisation. */
    fun canInviteFriends(profile: Profile) =
        BuildConfig.INVITE_FRIENDS_ENABLED && BrandFlavor.isReferralEnabled(profile)
}
