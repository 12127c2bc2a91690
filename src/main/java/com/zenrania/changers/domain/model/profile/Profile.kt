/*
 * Profile pairs a user with their organisation and takes its identity from the user's id, so
 * equality and hashing ignore every other field. Nested data classes model the user, wallets,
 * organisation, referral data and settings, and most of their fields are nullable. Organisation
 * supplies a display-name fallback, and AccountType maps numeric ids to tiers.
 */
package com.zenrania.changers.domain.model.profile

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.kudos.OrganisationEntity

data class Profile(
    val user: User,
    val organisation: Organisation,
): Identifiable {
    override val id: Long get() = user.id

    // Two profiles are the same when they belong to the same user
    override fun equals(other: Any?): Boolean {
        return other is Profile && other.id == id
    }

    /**
     * Hashing only the user id keeps hashCode consistent with equals, so two profiles with user id
     * 5 but different organisations count as one entry in a set or map.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    data class User(
        val id: Long,
        val firstname: String?,
        val lastname: String?,
        val email: String?,
        val isAdmin: Boolean?,
        val organisationId: Long?,
        val createdAt: String?,
        val verified: Boolean?,
        val image: String?,
        val recoins: Double?,
        val visible: Boolean?,
        val about: String?,
        val `background-image`: String?,
        val publicProfileVisible: Boolean?,
        val referralLink: ReferralLink?,
        val organisationEntity: OrganisationEntity?,
        val organisationArea: OrganisationEntity.OrganisationArea?,
        val companyEmail: String?,
        val companyEmailVerified: Boolean?,
        val wallets: List<Wallet>?,
        val isAreaConfirmed: Boolean? = null
    ) {
        /**
         * Exposes the hyphenated backtick-quoted property under an ordinary Kotlin name.
         */
        val backgroundImage: String? get() = `background-image`
        val isVisible: Boolean? get() = visible
    }

    /**
     * Unlike User, every wallet field is non-null.
     */
    data class Wallet(
        val id: Long,
        val recoins: Double,
        val type: String,
    ) {
        companion object
    }

    data class Organisation(
        val id: Long,
        val displayName: String?,
        val name: String?,
        val accountTypeId: AccountType?,
        val publicUrl: String?,
        val passphrase: String?,
        val isGlobal: Boolean?,
        val logo: String?,
        val marketplaceEnabled : Boolean?,
        val regex : List<String>?,
        val inGroup: Boolean?,
        val description: String?,
        val referralSettings: ReferralSettings?,
        val settings: OrganisationSettings?,
        val descriptionEnabled: Boolean?,
        val privacyPolicyEnabled: Boolean?,
        val termsOfServiceEnabled: Boolean?,
        val faqEnabled: Boolean?
    ) {
        enum class AccountType(val id: Long) {
            BASIC(1L),
            PRO(2L),
            ENTERPRISE(3L);

            companion object {
                /**
                 * Linear search over the three entries, returning null for any unmatched id, so
                 * fromId(2) gives PRO and fromId(4) gives null.
                 */
                fun fromId(id: Long): AccountType? = AccountType.values().find { it.id == id }
            }
        }

        // Falls back to the name (or an empty string) when no display name is set
        val displayNameOrName : String
            get() = if (displayName.isNullOrBlank()) name.orEmpty() else displayName
    }

    data class ReferralLink(
        val link: String?,
        val path: String?,
        val qrCode: String?,
    )

    data class ReferralSettings(
        val rewardTypeId: Long?,
        val rewardQuantity: Int?,
        val referrals: Int?,
        val enabled: Boolean?,
    )

    data class OrganisationSettings(
        val recognitionFeature: Boolean = false,
    )

    /**
     * The empty companion gives a receiver for extensions declared on Profile.Companion.
     */
    companion object
}
