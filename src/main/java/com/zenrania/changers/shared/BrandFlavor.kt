package com.zenrania.changers.shared

import com.zenrania.changers.BuildConfig
import com.zenrania.changers.domain.model.profile.Profile

/**
 * The brand switches of this build. The app was built per brand from one code base; this one is
 * the Allianz brand (com.zenrania.changers.allianz): a company app with organisations, kudos and
 * automatic trip tracking, in the brand's own font. The companion answers the questions asked of
 * the brand as a whole, the instance those asked of `BrandFlavor.instance`.
 */
class BrandFlavor private constructor() {

    val isChangers = false
    val isRestrictedFlavor = false
    val isPrettyRewardPrompts = false
    val showsIntroVideo = false

    fun isBielefeld() = false
    fun isVienna() = false
    fun isBrandedFlavor() = true
    fun isSystemFontFlavor() = false
    fun isPlainFontFlavor() = false
    fun hasHeroFeatures() = false
    fun hidesPublicTransport() = false

    companion object {
        @JvmField
        val instance = BrandFlavor()

        fun getInstance() = instance

        val isDefaultBrand = false
        val isMainBrand = false
        val isNeoBrand = true
        val isMelangeBrand = false
        val isTetriaBrand = false
        val isLucidaBrand = false
        val hidesSourceInfo = false
        val hideVoucherStats = false
        val isRuntasticSupported = BuildConfig.ENABLE_RUNTASTIC

        fun isAllianz() = true
        fun isDefaultFlavor() = false
        fun isCompactFlavor() = false
        fun isSolvaRenFlavor() = true
        fun isTripTrackingFlavor() = false
        fun highlightsAllItems() = false
        fun hasFixedProfileBackground() = false
        fun hasDefaultProfileBackground() = false

        /** Kudos (the recognition programme) is on when the user's organisation has it. */
        fun isKudosEnabled(profile: Profile) = profile.organisation.settings?.recognitionFeature == true

        /** Kudos can be sent once the organisation area is chosen and the company e-mail is verified. */
        fun isKudosAllSetup(profile: Profile) =
            isKudosEnabled(profile) && profile.user.organisationArea != null && profile.user.companyEmailVerified == true

        fun isReferralEnabled(profile: Profile) = profile.organisation.referralSettings?.enabled == true
    }
}
