/*
 * Converts a Profile, made of a user and an organisation, to and from one flat Couchbase Lite
 * document for the "Profile" entity type. setEntity writes scalar fields as top-level keys and
 * hands nested values to private write helpers: dictionaries for the referral link, organisation
 * entity, organisation area and referral settings, and an array for wallets. toEntity rebuilds the
 * Profile with matching read helpers, so the key strings on the write and read sides must stay
 * identical. Many nullable fields are removed from the document when null, because setEntity may
 * write onto a document that still holds values from an earlier save.
 */
package com.zenrania.changers.data.couchbase.profile

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.model.profile.Profile
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

/**
 * Store bound to the given database through the base class, which calls setEntity, toEntity and
 * getEntityType.
 */
class ProfileDocumentMapper(
        database: Database
) : CouchbaseEntityStore<Profile>(database) {

    /**
     * Returned by getEntityType as this store's entity type name.
     */
    private val type = "Profile"

    /**
     * Like the other read helpers, returns null when the key is absent or its value is not a
     * dictionary, since getDictionary yields null for non-dictionary values; each inner field is
     * read through getOptional with the matching typed getter.
     */
    private fun readOrganisationArea(parent: Document, documentKey: String): OrganisationEntity.OrganisationArea? {
        return if (!parent.contains(documentKey)) null else {
            val document = parent.getDictionary(documentKey)
            document?.let {
                OrganisationEntity.OrganisationArea(
                        id = it.getOptional("ORGANISATION_AREA_ID", it::getLong),
                        name = it.getOptional("ORGANISATION_AREA_NAME", it::getString)
                )
            }
        }
    }

    /**
     * The settings object is always built, even when the kudos flag key is missing; the flag is
     * then whatever getOptional gives for an absent key.
     */
    private fun readOrganisationEntity(parent: Document, documentKey: String): OrganisationEntity? {
        return if (!parent.contains(documentKey)) null else {
            val document = parent.getDictionary(documentKey)
            document?.let {
                OrganisationEntity(
                        id = it.getOptional("ORGANISATION_ENTITY_ID", it::getLong),
                        name = it.getOptional("ORGANISATION_ENTITY_NAME", it::getString),
                        settings = OrganisationEntity.OrganisationEntitySettings(
                                kudosEnabled = it.getOptional("ORGANISATION_ENTITY_SETTINGS_KUDOSENABLED", it::getBoolean)
                        )
                )
            }
        }
    }

    /**
     * Arguments are positional in the order link, path, QR code, so they must track the
     * ReferralLink constructor order.
     */
    private fun readReferralLink(parent: Document, documentKey: String): Profile.ReferralLink? {
        return if (!parent.contains(documentKey)) null else {
            val document = parent.getDictionary(documentKey)
            document?.let {
                Profile.ReferralLink(
                        it.getOptional("REFERRAL_LINK_LINK", it::getString),
                        it.getOptional("REFERRAL_LINK_PATH", it::getString),
                        it.getOptional("REFERRAL_LINK_QRCODE", it::getString)
                )
            }
        }
    }

    /**
     * Positional order here is type id, reward quantity, referrals, enabled; writeReferralSettings
     * sets keys in another order, which is harmless because values are matched by key.
     */
    private fun readReferralSettings(parent: Document, documentKey: String): Profile.ReferralSettings? {
        return if (!parent.contains(documentKey)) null else {
            val document = parent.getDictionary(documentKey)
            document?.let {
                Profile.ReferralSettings(
                        it.getOptional("REFERRAL_SETTINGS_TYPE_ID", it::getLong),
                        it.getOptional("REFERRAL_SETTINGS_REWARD_QUANTITY", it::getInt),
                        it.getOptional("REFERRAL_SETTINGS_REFERRALS", it::getInt),
                        it.getOptional("REFERRAL_SETTINGS_ENABLED", it::getBoolean)
                )
            }
        }
    }

    /**
     * Entries that are not dictionaries are skipped, so an array of three where the second is a
     * string yields two wallets. A missing WALLET_ID reads as 0 and missing WALLET_RECOINS as 0.0
     * under Couchbase Lite defaults, while a missing WALLET_TYPE makes the !! throw
     * NullPointerException.
     */
    private fun readWallets(parent: Document, documentKey: String): List<Profile.Wallet>? {
        return if (!parent.contains(documentKey)) null else {
            val array = parent.getArray(documentKey)
            array?.let {
                val wallets = mutableListOf<Profile.Wallet>()
                for (i in 0 until it.count()) {
                    it.getDictionary(i)?.let {
                        wallets += Profile.Wallet(it.getLong("WALLET_ID"), it.getDouble(
                                "WALLET_RECOINS"), it.getString("WALLET_TYPE")!!)
                    }
                }
                // An empty stored array gives an empty list, which differs from the null returned
                // when the key is absent.
                wallets
            }
        }
    }

    /**
     * Each write helper builds a fresh dictionary and replaces the whole nested value, so null
     * fields are simply left out rather than needing removal.
     */
    private fun writeOrganisationArea(parent: MutableDocument, documentKey: String, entity: OrganisationEntity.OrganisationArea) {
        val subDoc = MutableDictionary()
        entity.id?.let { subDoc.setLong("ORGANISATION_AREA_ID", it) }
        entity.name?.let { subDoc.setString("ORGANISATION_AREA_NAME", it) }
        parent.setDictionary(documentKey, subDoc)
    }

    private fun writeOrganisationEntity(parent: MutableDocument, documentKey: String, entity: OrganisationEntity) {
        val subDoc = MutableDictionary()
        entity.id?.let { subDoc.setLong("ORGANISATION_ENTITY_ID", it) }
        entity.name?.let { subDoc.setString("ORGANISATION_ENTITY_NAME", it) }
        entity.settings?.kudosEnabled?.let { subDoc.setBoolean("ORGANISATION_ENTITY_SETTINGS_KUDOSENABLED", it) }
                ?: run { parent.remove("ORGANISATION_ENTITY_SETTINGS_KUDOSENABLED") }
        parent.setDictionary(documentKey, subDoc)
    }

    private fun writeReferralLink(parent: MutableDocument, documentKey: String, link: Profile.ReferralLink) {
        val subDoc = MutableDictionary()
        link.link?.let { subDoc.setString("REFERRAL_LINK_LINK", it) }
        link.path?.let { subDoc.setString("REFERRAL_LINK_PATH", it) }
        link.qrCode?.let { subDoc.setString("REFERRAL_LINK_QRCODE", it) }
        parent.setDictionary(documentKey, subDoc)
    }

    /**
     * Returns the parent it was given, which the caller here does not use.
     */
    private fun writeReferralSettings(parent: MutableDocument, documentKey: String, settings: Profile.ReferralSettings): MutableDocument {
        val subDoc = MutableDictionary()
        settings.rewardTypeId?.let { subDoc.setLong("REFERRAL_SETTINGS_TYPE_ID", it) }
        settings.referrals?.let { subDoc.setInt("REFERRAL_SETTINGS_REFERRALS", it) }
        settings.rewardQuantity?.let { subDoc.setInt("REFERRAL_SETTINGS_REWARD_QUANTITY", it) }
        settings.enabled?.let { subDoc.setBoolean("REFERRAL_SETTINGS_ENABLED", it) }
        parent.setDictionary(documentKey, subDoc)
        return parent
    }

    /**
     * The array is rebuilt from scratch on every write, so wallets dropped from the list disappear
     * from the document; list order is kept, and an empty list stores an empty array.
     */
    private fun writeWallets(parent: MutableDocument, documentKey: String, wallets: List<Profile.Wallet>) {
        val array = MutableArray()
        wallets.forEach {
            val subDocument = MutableDictionary()
            subDocument.setLong("WALLET_ID", it.id)
            subDocument.setString("WALLET_TYPE", it.type)
            subDocument.setDouble("WALLET_RECOINS", it.recoins)
            array.addDictionary(subDocument)
        }
        parent.setArray(documentKey, array)
    }

    /**
     * Writes every field onto a document that may already hold older values, which is why most
     * nullable fields pair a set with a remove in the null branch.
     */
    override fun MutableDocument.setEntity(entity: Profile): MutableDocument {
        // User fields
        val user = entity.user
        // The user id is stored under "_id", and toEntity reads it back from the same key.
        setLong("_id", user.id)
        setString("USER_FIRST_NAME", user.firstname)
        setString("USER_LAST_NAME", user.lastname)
        setString("USER_EMAIL", user.email)
        // A null isAdmin is stored as false, so after a round trip null and false can no longer be
        // told apart; the same holds for the verified, global and marketplace flags.
        setBoolean("USER_IS_ADMIN", user.isAdmin == true)
        // Date time
        val dateTime = DateTime.parse(user.createdAt, ISODateTimeFormat.dateTimeNoMillis())
        setLong("USER_CREATED_AT", dateTime.millis)
        setBoolean("USER_IS_VERIFIED", user.verified == true)
        user.image?.let { setString("USER_IMAGE_URL", it) }
                ?: run { remove("USER_IMAGE_URL") }
        // recoins is widened to Double whatever its numeric type, and toEntity reads it back with
        // getDouble.
        user.recoins?.let { setDouble("USER_RECOINS", it.toDouble()) }
                ?: run { remove("USER_RECOINS") }
        user.organisationId?.let { setLong("USER_ORGANISATION_ID", it) }
                ?: run { remove("USER_ORGANISATION_ID") }
        user.visible?.let { setBoolean("USER_VISIBLE", it) }
                ?: run { remove("USER_VISIBLE") }
        user.about?.let { setString("USER_ABOUT", it) }
                ?: run { remove("USER_ABOUT") }
        user.publicProfileVisible?.let { setBoolean("PUBLIC_PROFILE_VISIBLE", it) }
        user.backgroundImage?.let { setString("BACKGROUND_IMAGE", it) }
        // Nested user objects go through the write helpers, which replace the whole
        // sub-dictionary; a null value removes the key so a stale sub-document cannot survive.
        user.referralLink?.let { writeReferralLink(this, "REFERRAL_LINK", it) }
                ?: run { remove("REFERRAL_LINK") }
        user.organisationEntity?.let { writeOrganisationEntity(this, "ORGANISATION_ENTITY", it) }
                ?: run { remove("ORGANISATION_ENTITY") }
        user.organisationArea?.let { writeOrganisationArea(this, "ORGANISATION_AREA", it) }
                ?: run { remove("ORGANISATION_AREA") }
        user.companyEmail?.let { setString("COMPANY_EMAIL", it) }
                ?: run { remove("COMPANY_EMAIL") }
        user.companyEmailVerified?.let { setBoolean("COMPANY_EMAIL_VERIFIED", it) }
                ?: run { remove("COMPANY_EMAIL_VERIFIED") }
        user.wallets?.let { writeWallets(this, "WALLETS", it) }
                ?: run { remove("WALLETS") }
        // Organisation id and name are written unconditionally, while most optional organisation
        // fields follow the set-or-remove pattern.
        val organisation = entity.organisation
        setLong("ORGANISATION_ID", organisation.id)
        organisation.displayName?.let { setString("ORGANISATION_DISPLAY_NAME", it) }
                ?: run { remove("ORGANISATION_DISPLAY_NAME") }
        setString("ORGANISATION_NAME", organisation.name)
        organisation.accountTypeId?.let { setLong("ORGANISATION_ACCOUNT_TYPE_ID", it.id) }
        organisation.publicUrl?.let { setString("ORGANISATION_PUBLIC_URL", it) }
                ?: run { remove("ORGANISATION_PUBLIC_URL") }
        organisation.passphrase?.let { setString("ORGANISATION_PASSPHRASE", it) }
                ?: run { remove("ORGANISATION_PASSPHRASE") }
        setBoolean("ORGANISATION_IS_GLOBAL", organisation.isGlobal == true)
        organisation.logo?.let{ setString("ORGANISATION_LOGO", it) }
                ?: run { remove("ORGANISATION_LOGO") }
        setBoolean("ORGANISATION_IS_MARKETPLACE_ENABLED", organisation.marketplaceEnabled == true)
        // The regex list is stored through the base class's setStringArray and read back in
        // toEntity with getStringArray.
        organisation.regex?.let { setStringArray("ORGANISATION_REGEXES", it) }
                ?: run { remove("ORGANISATION_REGEXES") }
        organisation.inGroup?.let { setBoolean("ORGANISATION_IS_GROUP", it) }
                ?: run { remove("ORGANISATION_IS_GROUP") }
        organisation.description?.let { setString("ORGANISATION_DESCRIPTION", it) }
                ?: run { remove("ORGANISATION_DESCRIPTION") }
        organisation.referralSettings?.let { writeReferralSettings(this, "REFERRAL_SETTINGS", it) }
                ?: run { remove("REFERRAL_SETTINGS") }
        // Only the recognitionFeature flag of the settings is stored; toEntity rebuilds
        // OrganisationSettings from that single flag.
        organisation.settings?.let { setBoolean("ORGANISATION_SETTINGS_RECOGNITION", it.recognitionFeature) }
                ?: run { remove("ORGANISATION_SETTINGS_RECOGNITION") }
        organisation.descriptionEnabled?.let { setBoolean("ORGANISATION_DESCRIPTION_ENABLED", it) }
                ?: run { remove("ORGANISATION_DESCRIPTION_ENABLED") }
        organisation.privacyPolicyEnabled?.let { setBoolean("ORGANISATION_PRIVACY_POLICY_ENABLED", it) }
                ?: run { remove("ORGANISATION_PRIVACY_POLICY_ENABLED") }
        organisation.termsOfServiceEnabled?.let { setBoolean("ORGANISATION_TERMS_OF_SERVICE_ENABLED", it) }
                ?: run { remove("ORGANISATION_TERMS_OF_SERVICE_ENABLED") }
        organisation.faqEnabled?.let { setBoolean("ORGANISATION_FAQ_ENABLED", it) }
                ?: run { remove("ORGANISATION_FAQ_ENABLED") }
        return this
    }

    /**
     * Plain getters rely on Couchbase Lite defaults for missing keys: null for strings, 0 for
     * numbers and false for booleans. Nested objects and the company email fields go through
     * helpers or getOptional instead.
     */
    override fun Document.toEntity(): Profile {
        // createdAt is rebuilt from the stored millis in UTC, so a value written with a +02:00
        // offset reads back as the same instant with a Z offset and the hour two lower.
        val user = Profile.User(
                id = getLong("_id"),
        firstname = getString("USER_FIRST_NAME"),
        lastname = getString("USER_LAST_NAME"),
        email = getString("USER_EMAIL"),
        isAdmin = getBoolean("USER_IS_ADMIN"),
        // Date time
        createdAt = DateTime(getLong("USER_CREATED_AT"), DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis()),
        verified = getBoolean("USER_IS_VERIFIED"),
        image = getString("USER_IMAGE_URL"),
        recoins = getDouble("USER_RECOINS"),
        organisationId = getLong("USER_ORGANISATION_ID"),
        visible = getBoolean("USER_VISIBLE"),
        publicProfileVisible = getBoolean("PUBLIC_PROFILE_VISIBLE"),
        about = getString("USER_ABOUT"),
        `background-image` = getString("BACKGROUND_IMAGE"),
        referralLink = readReferralLink(this, "REFERRAL_LINK"),
        organisationEntity = readOrganisationEntity(this, "ORGANISATION_ENTITY"),
        organisationArea = readOrganisationArea(this, "ORGANISATION_AREA"),
        companyEmail = getOptional("COMPANY_EMAIL", this::getString),
        companyEmailVerified = getOptional("COMPANY_EMAIL_VERIFIED", this::getBoolean),
        wallets = readWallets(this, "WALLETS")
        )
        // The stored account type id must be one that AccountType.fromId recognises; a missing key
        // reads as 0, and a null from fromId makes the !! throw NullPointerException.
        val organisation = Profile.Organisation(
                id = getLong("ORGANISATION_ID"),
        displayName = getString("ORGANISATION_DISPLAY_NAME"),
        name = getString("ORGANISATION_NAME"),
        accountTypeId = Profile.Organisation.AccountType.fromId(getLong("ORGANISATION_ACCOUNT_TYPE_ID"))!!,
        publicUrl = getString("ORGANISATION_PUBLIC_URL"),
        passphrase = getString("ORGANISATION_PASSPHRASE"),
        isGlobal = getBoolean("ORGANISATION_IS_GLOBAL"),
        logo = getString("ORGANISATION_LOGO"),
        marketplaceEnabled = getBoolean("ORGANISATION_IS_MARKETPLACE_ENABLED"),
        regex = getStringArray(this, "ORGANISATION_REGEXES"),
        inGroup = getBoolean("ORGANISATION_IS_GROUP"),
        description = getOptional("ORGANISATION_DESCRIPTION", this::getString),
        referralSettings = readReferralSettings(this, "REFERRAL_SETTINGS"),
        settings = getOptional("ORGANISATION_SETTINGS_RECOGNITION", this::getBoolean)
                ?.let { Profile.OrganisationSettings(it) },
        descriptionEnabled = getBoolean("ORGANISATION_DESCRIPTION_ENABLED"),
        privacyPolicyEnabled =  getBoolean("ORGANISATION_PRIVACY_POLICY_ENABLED"),
        termsOfServiceEnabled = getBoolean("ORGANISATION_TERMS_OF_SERVICE_ENABLED"),
        faqEnabled = getBoolean("ORGANISATION_FAQ_ENABLED")
        )
        // The user and organisation are built independently from the same document and only
        // combined here.
        return Profile(user = user, organisation = organisation)
    }

    /**
     * Exposes the fixed type name to the base store.
     */
    override fun getEntityType(): String = type

    companion object

}
