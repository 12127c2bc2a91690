/*
 * Converts Transaction objects to and from Couchbase Lite documents for a CouchbaseEntityStore
 * labelled with the "Transaction" entity type. setEntity writes the transaction's flat fields as
 * top-level keys and passes its optional ActivityEntity to writeActivityEntity. That helper nests
 * each sub-object (tree planting and its partner, custom activity, voucher, lottery) as its own
 * dictionary through the matching write helper. toEntity walks the same tree in reverse: each read
 * helper checks that its key exists, opens the nested dictionary and rebuilds one object. Reads
 * and writes agree only through the literal key strings and getter/setter types, so a key or type
 * changed on one side must change on the other.
 */
package com.zenrania.changers.data.accessors

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.activity.ActivityEntity
import com.zenrania.changers.domain.model.activity.CustomActivity
import com.zenrania.changers.domain.model.activity.Lottery
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.activity.TreePlanting
import com.zenrania.changers.domain.model.activity.TreePlantingPartner
import com.zenrania.changers.domain.model.activity.Voucher
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.couchbase.lite.Database
import com.couchbase.lite.Dictionary
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument

/**
 * Passes the Couchbase Lite Database straight to the CouchbaseEntityStore base. This class adds
 * only the entity type name, the two conversion overrides and private helpers for the nested
 * activity data.
 */
class TransactionRepository(couchbase: Database) : CouchbaseEntityStore<Transaction>(couchbase) {

    /**
     * Returned unchanged by getEntityType.
     */
    private val table = "Transaction"

    /**
     * Rebuilds the ActivityEntity stored under key in the top-level document, or returns null when
     * the document has no such key. Each scalar goes through getOptional with a lambda that
     * fetches the typed value from the nested dictionary. The weights and distance use getWeight
     * and getDistance. The five nested objects are handed to the read helpers below, which look
     * inside this same inner dictionary rather than the document.
     */
    private fun readActivityEntity(document: Document, key: String): ActivityEntity? {
        // The contains check separates "never written" from "written but empty".
        // writeActivityEntity always stores a dictionary, even one with no keys, so an entity
        // whose fields were all null comes back as an ActivityEntity, not as null.
        return if (document.contains(key)) {
            // getDictionary gives null when the value under key is not a dictionary; let is then
            // skipped, and the method returns null. Keys here must match writeActivityEntity
            // letter for letter, including "ACTIVITY_TREET_YPE_ID", and each getter must match its
            // setter. costType, costPerUnit and trees are Long; units and recoins are Double;
            // sourceId, category, quantity and amount are Int.
            document.getDictionary(key)?.let { inner ->
                ActivityEntity(
                    id = inner.getOptional("ACTIVITY_ID") { inner.getLong(it) },
                    userId = inner.getOptional("ACTIVITY_USER_ID") { inner.getLong(it) },
                    organisationId = inner.getOptional("ACTIVITY_ORGANISATION_ID") { inner.getLong(it) },
                    challengeId = inner.getOptional("ACTIVITY_CHALLENGE_ID") { inner.getLong(it) },
                    treePlantingId = inner.getOptional("ACTIVITY_TREE_PLANTING_ID") { inner.getLong(it) },
                    treeTypeId = inner.getOptional("ACTIVITY_TREET_YPE_ID") { inner.getLong(it) },
                    costType = inner.getOptional("ACTIVITY_COST_TYPE") { inner.getLong(it) },
                    costPerUnit = inner.getOptional("ACTIVITY_COST_PER_UNIT") { inner.getLong(it) },
                    trees = inner.getOptional("ACTIVITY_TREES") { inner.getLong(it) },
                    units = inner.getOptional("ACTIVITY_UNITS") { inner.getDouble(it) },
                    createdAt = inner.getOptional("ACTIVITY_CREATED_AT") { inner.getString(it) },
                    updatedAt = inner.getOptional("ACTIVITY_UPDATED_AT") { inner.getString(it) },
                    co2Saved = inner.getWeight("ACTIVITY_CO2_SAVED"),
                    treePlanting = readTreePlanting(inner, "ACTIVITY_TREE_PLANTING"),
                    activityId = inner.getOptional("ACTIVITY_ACTIVITY_ID") { inner.getLong(it) },
                    sourceId = inner.getOptional("ACTIVITY_SOURCE_ID") { inner.getInt(it) },
                    category = inner.getOptional("ACTIVITY_CATEGORY") { inner.getInt(it) },
                    startTime = inner.getOptional("ACTIVITY_START_TIME") { inner.getString(it) },
                    endTime = inner.getOptional("ACTIVITY_END_TIME") { inner.getString(it) },
                    quantity = inner.getOptional("ACTIVITY_QUANTITY") { inner.getInt(it) },
                    duration = inner.getOptional("ACTIVITY_DURATION") { inner.getLong(it) },
                    co2Avoided = inner.getWeight("ACTIVITY_CO2_AVOIDED"),
                    co2Emissions = inner.getWeight("ACTIVITY_CO2_EMISSIONS"),
                    recoins = inner.getOptional("ACTIVITY_RECOINS") { inner.getDouble(it) },
                    customActivity = readCustomActivity(inner, "ACTIVITY_CUSTOM_ACTIVITY"),
                    amount = inner.getOptional("ACTIVITY_AMOUNT") { inner.getInt(it) },
                    code = inner.getOptional("ACTIVITY_CODE") { inner.getString(it) },
                    voucherId = inner.getOptional("ACTIVITY_VOUCHER_ID") { inner.getLong(it) },
                    lotteryId = inner.getOptional("ACTIVITY_LOTTERY_ID") { inner.getLong(it) },
                    used = inner.getOptional("ACTIVITY_USED") { inner.getLong(it) },
                    sentAt = inner.getOptional("ACTIVITY_SENT_AT") { inner.getString(it) },
                    purchasedAt = inner.getOptional("ACTIVITY_PURCHASED_AT") { inner.getString(it) },
                    deletedAt = inner.getOptional("ACTIVITY_DELETED_AT") { inner.getString(it) },
                    expiresAt = inner.getOptional("ACTIVITY_EXPIRES_AT") { inner.getString(it) },
                    qrCode = inner.getOptional("ACTIVITY_QR_CODE") { inner.getString(it) },
                    voucher = readVoucher(inner, "ACTIVITY_VOUCHER"),
                    lottery = readLottery(inner, "ACTIVITY_LOTTERY"),
                    co2Emission = inner.getWeight("ACTIVITY_CO2_EMISSION"),
                    distance = inner.getDistance("ACTIVITY_DISTANCE"),
                )
            }
        } else {
            // Reached only when the key is absent. A present key holding something other than a
            // dictionary yields null through getDictionary instead.
            null
        }
    }

    /**
     * Uses the same contains-then-getDictionary pattern as readActivityEntity, but on a
     * Dictionary, because the custom activity sits inside the activity dictionary under
     * "ACTIVITY_CUSTOM_ACTIVITY".
     */
    private fun readCustomActivity(dictionary: Dictionary, key: String): CustomActivity? {
        return if (dictionary.contains(key)) {
            // default, restricted and featured are read with getBoolean, while archived uses
            // getInt, mirroring writeCustomActivity. The co2 keys "_AVOIDED" and "_EMISSIONS"
            // carry no CUSTOM_ACTIVITY_ prefix. They do not clash with the voucher's "_AVOIDED",
            // because each object lives in its own dictionary. Here the co2 values are plain
            // Longs, not the weight helpers used by ActivityEntity and Voucher.
            dictionary.getDictionary(key)?.let { inner ->
                CustomActivity(
                    id = inner.getOptional("CUSTOM_ACTIVITY_ID") { inner.getLong(it) },
                    name = inner.getOptional("CUSTOM_ACTIVITY_NAME") { inner.getString(it) },
                    categoryId = inner.getOptional("CUSTOM_ACTIVITY_CATEGORY_ID") { inner.getLong(it) },
                    default = inner.getOptional("CUSTOM_ACTIVITY_DEFAULT") { inner.getBoolean(it) },
                    archived = inner.getOptional("CUSTOM_ACTIVITY_ARCHIVED") { inner.getInt(it) },
                    restricted = inner.getOptional("CUSTOM_ACTIVITY_RESTRICTED") { inner.getBoolean(it) },
                    featured = inner.getOptional("CUSTOM_ACTIVITY_FEATURED") { inner.getBoolean(it) },
                    duration = inner.getOptional("CUSTOM_ACTIVITY_DURATION") { inner.getLong(it) },
                    maxQuantity = inner.getOptional("CUSTOM_ACTIVITY_MAX_QUANTITY") { inner.getLong(it) },
                    timeframe = inner.getOptional("CUSTOM_ACTIVITY_TIMEFRAME") { inner.getLong(it) },
                    recoins = inner.getOptional("CUSTOM_ACTIVITY_RECOINS") { inner.getLong(it) },
                    editorialId = inner.getOptional("CUSTOM_ACTIVITY_EDITORIAL_ID") { inner.getLong(it) },
                    createdAt = inner.getOptional("CUSTOM_ACTIVITY_CREATED_AT") { inner.getString(it) },
                    updatedAt = inner.getOptional("CUSTOM_ACTIVITY_UPDATED_AT") { inner.getString(it) },
                    order = inner.getOptional("CUSTOM_ACTIVITY_ORDER") { inner.getInt(it) },
                    co2Avoided = inner.getOptional("_AVOIDED") { inner.getLong(it) },
                    co2Emissions = inner.getOptional("_EMISSIONS") { inner.getLong(it) },
                    usesQrCode = inner.getOptional("CUSTOM_ACTIVITY_USES_QRCODE") { inner.getLong(it) },
                    category = inner.getCustomCategory("CUSTOM_ACTIVITY_CATEGORY"),
                )
            }
        } else {
            // Absent key: the activity is built with customActivity null, and the rest of the
            // activity dictionary is unaffected.
            null
        }
    }

    /**
     * Reads the lottery nested under "ACTIVITY_LOTTERY". All its fields are flat (recoins a
     * Double, id a Long, the rest Strings), so it calls no further helpers.
     */
    private fun readLottery(dictionary: Dictionary, key: String): Lottery? {
        return if (dictionary.contains(key)) {
            dictionary.getDictionary(key)?.let { inner ->
                Lottery(
                    id = inner.getOptional("LOTTERY_ID") { inner.getLong(it) },
                    title = inner.getOptional("LOTTERY_TITLE") { inner.getString(it) },
                    recoins = inner.getOptional("LOTTERY_RECOINS") { inner.getDouble(it) },
                    image = inner.getOptional("LOTTERY_IMAGE") { inner.getString(it) },
                    description = inner.getOptional("LOTTERY_DESCRIPTION") { inner.getString(it) },
                    howto = inner.getOptional("LOTTERY_HOWTO") { inner.getString(it) },
                    terms = inner.getOptional("LOTTERY_TERMS") { inner.getString(it) },
                    websiteName = inner.getOptional("LOTTERY_WEBSITE_NAME") { inner.getString(it) },
                    websiteUrl = inner.getOptional("LOTTERY_WEBSITE_URL") { inner.getString(it) },
                    endDate = inner.getOptional("LOTTERY_END_DATE") { inner.getString(it) },
                    activatedAt = inner.getOptional("LOTTERY_ACTIVATED_AT") { inner.getString(it) },
                    createdAt = inner.getOptional("LOTTERY_CREATED_AT") { inner.getString(it) },
                    updatedAt = inner.getOptional("LOTTERY_UPDATED_AT") { inner.getString(it) },
                )
            }
        } else {
            // Absent lottery leaves lottery null on the ActivityEntity, independent of lotteryId,
            // which is a separate key in the activity dictionary.
            null
        }
    }

    /**
     * Reads the tree planting nested under "ACTIVITY_TREE_PLANTING". It is the only helper besides
     * readActivityEntity that recurses: it passes its own inner dictionary to
     * readTreePlantingPartner. A partner is therefore found only at ENTITY →
     * ACTIVITY_TREE_PLANTING → TREE_PLANTING_TREE_PLANTING_PARTNER.
     */
    private fun readTreePlanting(dictionary: Dictionary, key: String): TreePlanting? {
        return if (dictionary.contains(key)) {
            // costType and costPerUnit are Int here but Long in ActivityEntity, and
            // writeTreePlanting uses the same Int setters. treePlantingPartnerId and the
            // treePlantingPartner object are independent keys, so either can be present without
            // the other.
            dictionary.getDictionary(key)?.let { inner ->
                TreePlanting(
                    id = inner.getOptional("TREE_PLANTING_ID") { inner.getLong(it) },
                    organisationId = inner.getOptional("TREE_PLANTING_ORGANISATION_ID") { inner.getLong(it) },
                    treeTypeId = inner.getOptional("TREE_PLANTING_TREE_TYPE_ID") { inner.getLong(it) },
                    treePlantingPartnerId = inner.getOptional("TREE_PLANTING_TREE_PLANTING_PARTNER_ID") { inner.getLong(it) },
                    costType = inner.getOptional("TREE_PLANTING_COST_TYPE") { inner.getInt(it) },
                    costPerUnit = inner.getOptional("TREE_PLANTING_COST_PER_UNIT") { inner.getInt(it) },
                    maxAmount = inner.getOptional("TREE_PLANTING_MAX_AMOUNT") { inner.getInt(it) },
                    goalReachedAt = inner.getOptional("TREE_PLANTING_GOAL_REACHED_AT") { inner.getString(it) },
                    createdAt = inner.getOptional("TREE_PLANTING_CREATED_AT") { inner.getString(it) },
                    updatedAt = inner.getOptional("TREE_PLANTING_UPDATED_AT") { inner.getString(it) },
                    treePlantingPartner = readTreePlantingPartner(inner, "TREE_PLANTING_TREE_PLANTING_PARTNER"),
                )
            }
        } else {
            // With no tree-planting dictionary the partner is never looked up at all.
            null
        }
    }

    /**
     * Innermost read helper. isDefault is an Int flag, not a Boolean, matching
     * writeTreePlantingPartner's setInt.
     */
    private fun readTreePlantingPartner(dictionary: Dictionary, key: String): TreePlantingPartner? {
        return if (dictionary.contains(key)) {
            dictionary.getDictionary(key)?.let { inner ->
                TreePlantingPartner(
                    id = inner.getOptional("TREE_PLANTING_PARTNER_ID") { inner.getLong(it) },
                    name = inner.getOptional("TREE_PLANTING_PARTNER_NAME") { inner.getString(it) },
                    description = inner.getOptional("TREE_PLANTING_PARTNER_DESCRIPTION") { inner.getString(it) },
                    website = inner.getOptional("TREE_PLANTING_PARTNER_WEBSITE") { inner.getString(it) },
                    isDefault = inner.getOptional("TREE_PLANTING_PARTNER_IS_DEFAULT") { inner.getInt(it) },
                    organisationId = inner.getOptional("TREE_PLANTING_PARTNER_ORGANISATION_ID") { inner.getLong(it) },
                    createdAt = inner.getOptional("TREE_PLANTING_PARTNER_CREATED_AT") { inner.getString(it) },
                    updatedAt = inner.getOptional("TREE_PLANTING_PARTNER_UPDATED_AT") { inner.getString(it) },
                )
            }
        } else {
            // Absent partner leaves treePlantingPartner null while the tree planting's other
            // fields are still read.
            null
        }
    }

    /**
     * Reads the voucher under "ACTIVITY_VOUCHER". co2Avoided uses the unprefixed key "_AVOIDED",
     * while co2Emissions uses "VOUCHER_EMISSIONS". Both go through getWeight, so writeVoucher must
     * store them with setWeight.
     */
    private fun readVoucher(dictionary: Dictionary, key: String): Voucher? {
        return if (dictionary.contains(key)) {
            // default is read as Int here, whereas CustomActivity keeps its default as Boolean.
            // Each type must stay paired with its own writer.
            dictionary.getDictionary(key)?.let { inner ->
                Voucher(
                    id = inner.getOptional("VOUCHER_ID") { inner.getLong(it) },
                    title = inner.getOptional("VOUCHER_TITLE") { inner.getString(it) },
                    recoins = inner.getOptional("VOUCHER_RECOINS") { inner.getDouble(it) },
                    timeframe = inner.getOptional("VOUCHER_TIMEFRAME") { inner.getLong(it) },
                    limitPerUser = inner.getOptional("VOUCHER_LIMIT_PER_USER") { inner.getInt(it) },
                    default = inner.getOptional("VOUCHER_DEFAULT") { inner.getInt(it) },
                    description = inner.getOptional("VOUCHER_DESCRIPTION") { inner.getString(it) },
                    howto = inner.getOptional("VOUCHER_HOWTO") { inner.getString(it) },
                    terms = inner.getOptional("VOUCHER_TERMS") { inner.getString(it) },
                    websiteName = inner.getOptional("VOUCHER_WEBSITE_NAME") { inner.getString(it) },
                    websiteUrl = inner.getOptional("VOUCHER_WEBSITE_URL") { inner.getString(it) },
                    image = inner.getOptional("VOUCHER_IMAGE") { inner.getString(it) },
                    deletedAt = inner.getOptional("VOUCHER_DELETED_AT") { inner.getString(it) },
                    createdAt = inner.getOptional("VOUCHER_CREATED_AT") { inner.getString(it) },
                    updatedAt = inner.getOptional("VOUCHER_UPDATED_AT") { inner.getString(it) },
                    co2Avoided = inner.getWeight("_AVOIDED"),
                    co2Emissions = inner.getWeight("VOUCHER_EMISSIONS"),
                    displayFormat = inner.getOptional("VOUCHER_DISPLAY_FORMAT") { inner.getInt(it) },
                    expiresAt = inner.getOptional("VOUCHER_EXPIRES_AT") { inner.getString(it) },
                )
            }
        } else {
            // Absent voucher leaves voucher null; voucherId in the activity dictionary is read
            // independently.
            null
        }
    }

    /**
     * Builds a fresh MutableDictionary for the activity and attaches it to the document under key
     * as the last step. Every field is optional, and a null value writes no key at all, which is
     * how readActivityEntity's getOptional calls see absent versus present. Example: an entity
     * with only id = 7 and a voucher yields {ACTIVITY_ID: 7, ACTIVITY_VOUCHER: {…}}.
     */
    private fun writeActivityEntity(document: MutableDocument, key: String, entity: ActivityEntity) {
        // A new dictionary on each call means nothing from an earlier value under key is merged
        // in; setDictionary at the end replaces that key's whole value.
        val inner = MutableDictionary()
        entity.id?.let { inner.setLong("ACTIVITY_ID", it) }
        entity.userId?.let { inner.setLong("ACTIVITY_USER_ID", it) }
        entity.organisationId?.let { inner.setLong("ACTIVITY_ORGANISATION_ID", it) }
        entity.challengeId?.let { inner.setLong("ACTIVITY_CHALLENGE_ID", it) }
        entity.treePlantingId?.let { inner.setLong("ACTIVITY_TREE_PLANTING_ID", it) }
        // Spelled exactly as readActivityEntity expects; changing it on one side only would drop
        // treeTypeId on read.
        entity.treeTypeId?.let { inner.setLong("ACTIVITY_TREET_YPE_ID", it) }
        entity.costType?.let { inner.setLong("ACTIVITY_COST_TYPE", it) }
        entity.costPerUnit?.let { inner.setLong("ACTIVITY_COST_PER_UNIT", it) }
        entity.trees?.let { inner.setLong("ACTIVITY_TREES", it) }
        entity.units?.let { inner.setDouble("ACTIVITY_UNITS", it) }
        entity.createdAt?.let { inner.setString("ACTIVITY_CREATED_AT", it) }
        entity.updatedAt?.let { inner.setString("ACTIVITY_UPDATED_AT", it) }
        // Weight fields must go through setWeight here and getWeight on read; a plain numeric
        // setter would not be read back by getWeight.
        entity.co2Saved?.let { inner.setWeight("ACTIVITY_CO2_SAVED", it) }
        // Nested objects are written into inner, not into document, so they sit one level down.
        // readActivityEntity passes inner to readTreePlanting for the same reason.
        entity.treePlanting?.let { writeTreePlanting(inner, "ACTIVITY_TREE_PLANTING", it) }
        entity.activityId?.let { inner.setLong("ACTIVITY_ACTIVITY_ID", it) }
        entity.sourceId?.let { inner.setInt("ACTIVITY_SOURCE_ID", it) }
        entity.category?.let { inner.setInt("ACTIVITY_CATEGORY", it) }
        entity.startTime?.let { inner.setString("ACTIVITY_START_TIME", it) }
        entity.endTime?.let { inner.setString("ACTIVITY_END_TIME", it) }
        entity.quantity?.let { inner.setInt("ACTIVITY_QUANTITY", it) }
        entity.duration?.let { inner.setLong("ACTIVITY_DURATION", it) }
        entity.co2Avoided?.let { inner.setWeight("ACTIVITY_CO2_AVOIDED", it) }
        entity.co2Emissions?.let { inner.setWeight("ACTIVITY_CO2_EMISSIONS", it) }
        entity.recoins?.let { inner.setDouble("ACTIVITY_RECOINS", it) }
        // The custom activity becomes a dictionary inside the activity dictionary; see
        // writeCustomActivity.
        entity.customActivity?.let { writeCustomActivity(inner, "ACTIVITY_CUSTOM_ACTIVITY", it) }
        entity.amount?.let { inner.setInt("ACTIVITY_AMOUNT", it) }
        entity.code?.let { inner.setString("ACTIVITY_CODE", it) }
        entity.voucherId?.let { inner.setLong("ACTIVITY_VOUCHER_ID", it) }
        entity.lotteryId?.let { inner.setLong("ACTIVITY_LOTTERY_ID", it) }
        entity.used?.let { inner.setLong("ACTIVITY_USED", it) }
        entity.sentAt?.let { inner.setString("ACTIVITY_SENT_AT", it) }
        entity.purchasedAt?.let { inner.setString("ACTIVITY_PURCHASED_AT", it) }
        entity.deletedAt?.let { inner.setString("ACTIVITY_DELETED_AT", it) }
        entity.expiresAt?.let { inner.setString("ACTIVITY_EXPIRES_AT", it) }
        entity.qrCode?.let { inner.setString("ACTIVITY_QR_CODE", it) }
        entity.voucher?.let { writeVoucher(inner, "ACTIVITY_VOUCHER", it) }
        entity.lottery?.let { writeLottery(inner, "ACTIVITY_LOTTERY", it) }
        entity.co2Emission?.let { inner.setWeight("ACTIVITY_CO2_EMISSION", it) }
        // Distance uses the setDistance/getDistance pair.
        entity.distance?.let { inner.setDistance("ACTIVITY_DISTANCE", it) }
        // Runs even when every field was null, storing an empty dictionary, so reading back yields
        // a non-null ActivityEntity.
        document.setDictionary(key, inner)
    }

    /**
     * Writes into the activity dictionary passed in, not the document. It is called only from
     * writeActivityEntity, and only when customActivity is non-null.
     */
    private fun writeCustomActivity(dictionary: MutableDictionary, key: String, entity: CustomActivity) {
        val inner = MutableDictionary()
        entity.id?.let { inner.setLong("CUSTOM_ACTIVITY_ID", it) }
        entity.name?.let { inner.setString("CUSTOM_ACTIVITY_NAME", it) }
        entity.categoryId?.let { inner.setLong("CUSTOM_ACTIVITY_CATEGORY_ID", it) }
        // The Boolean flags use setBoolean so that readCustomActivity's getBoolean returns them;
        // archived is stored as Int.
        entity.default?.let { inner.setBoolean("CUSTOM_ACTIVITY_DEFAULT", it) }
        entity.archived?.let { inner.setInt("CUSTOM_ACTIVITY_ARCHIVED", it) }
        entity.restricted?.let { inner.setBoolean("CUSTOM_ACTIVITY_RESTRICTED", it) }
        entity.featured?.let { inner.setBoolean("CUSTOM_ACTIVITY_FEATURED", it) }
        entity.duration?.let { inner.setLong("CUSTOM_ACTIVITY_DURATION", it) }
        entity.maxQuantity?.let { inner.setLong("CUSTOM_ACTIVITY_MAX_QUANTITY", it) }
        entity.timeframe?.let { inner.setLong("CUSTOM_ACTIVITY_TIMEFRAME", it) }
        entity.recoins?.let { inner.setLong("CUSTOM_ACTIVITY_RECOINS", it) }
        entity.editorialId?.let { inner.setLong("CUSTOM_ACTIVITY_EDITORIAL_ID", it) }
        entity.createdAt?.let { inner.setString("CUSTOM_ACTIVITY_CREATED_AT", it) }
        entity.updatedAt?.let { inner.setString("CUSTOM_ACTIVITY_UPDATED_AT", it) }
        entity.order?.let { inner.setInt("CUSTOM_ACTIVITY_ORDER", it) }
        // These two keys lack the CUSTOM_ACTIVITY_ prefix. readCustomActivity uses the same
        // strings, so the pair must change together.
        entity.co2Avoided?.let { inner.setLong("_AVOIDED", it) }
        entity.co2Emissions?.let { inner.setLong("_EMISSIONS", it) }
        entity.usesQrCode?.let { inner.setLong("CUSTOM_ACTIVITY_USES_QRCODE", it) }
        // setCustomCategory must pair with getCustomCategory in readCustomActivity.
        entity.category?.let { inner.setCustomCategory("CUSTOM_ACTIVITY_CATEGORY", it) }
        dictionary.setDictionary(key, inner)
    }

    /**
     * Flat writer for the lottery: recoins is the only Double, id a Long, everything else a
     * String. Nothing nests below it.
     */
    private fun writeLottery(dictionary: MutableDictionary, key: String, entity: Lottery) {
        val inner = MutableDictionary()
        entity.id?.let { inner.setLong("LOTTERY_ID", it) }
        entity.title?.let { inner.setString("LOTTERY_TITLE", it) }
        entity.recoins?.let { inner.setDouble("LOTTERY_RECOINS", it) }
        entity.image?.let { inner.setString("LOTTERY_IMAGE", it) }
        entity.description?.let { inner.setString("LOTTERY_DESCRIPTION", it) }
        entity.howto?.let { inner.setString("LOTTERY_HOWTO", it) }
        entity.terms?.let { inner.setString("LOTTERY_TERMS", it) }
        entity.websiteName?.let { inner.setString("LOTTERY_WEBSITE_NAME", it) }
        entity.websiteUrl?.let { inner.setString("LOTTERY_WEBSITE_URL", it) }
        entity.endDate?.let { inner.setString("LOTTERY_END_DATE", it) }
        entity.activatedAt?.let { inner.setString("LOTTERY_ACTIVATED_AT", it) }
        entity.createdAt?.let { inner.setString("LOTTERY_CREATED_AT", it) }
        entity.updatedAt?.let { inner.setString("LOTTERY_UPDATED_AT", it) }
        dictionary.setDictionary(key, inner)
    }

    /**
     * Writes the tree planting and then, if present, its partner as a dictionary nested inside it.
     * The partner ends up two levels below the activity dictionary.
     */
    private fun writeTreePlanting(dictionary: MutableDictionary, key: String, entity: TreePlanting) {
        val inner = MutableDictionary()
        entity.id?.let { inner.setLong("TREE_PLANTING_ID", it) }
        entity.organisationId?.let { inner.setLong("TREE_PLANTING_ORGANISATION_ID", it) }
        entity.treeTypeId?.let { inner.setLong("TREE_PLANTING_TREE_TYPE_ID", it) }
        entity.treePlantingPartnerId?.let { inner.setLong("TREE_PLANTING_TREE_PLANTING_PARTNER_ID", it) }
        entity.costType?.let { inner.setInt("TREE_PLANTING_COST_TYPE", it) }
        entity.costPerUnit?.let { inner.setInt("TREE_PLANTING_COST_PER_UNIT", it) }
        entity.maxAmount?.let { inner.setInt("TREE_PLANTING_MAX_AMOUNT", it) }
        entity.goalReachedAt?.let { inner.setString("TREE_PLANTING_GOAL_REACHED_AT", it) }
        entity.createdAt?.let { inner.setString("TREE_PLANTING_CREATED_AT", it) }
        entity.updatedAt?.let { inner.setString("TREE_PLANTING_UPDATED_AT", it) }
        // Written into inner so that readTreePlanting finds it in the tree-planting dictionary
        // rather than beside it.
        entity.treePlantingPartner?.let { writeTreePlantingPartner(inner, "TREE_PLANTING_TREE_PLANTING_PARTNER", it) }
        dictionary.setDictionary(key, inner)
    }

    /**
     * Innermost writer; isDefault goes in with setInt to match readTreePlantingPartner.
     */
    private fun writeTreePlantingPartner(dictionary: MutableDictionary, key: String, entity: TreePlantingPartner) {
        val inner = MutableDictionary()
        entity.id?.let { inner.setLong("TREE_PLANTING_PARTNER_ID", it) }
        entity.name?.let { inner.setString("TREE_PLANTING_PARTNER_NAME", it) }
        entity.description?.let { inner.setString("TREE_PLANTING_PARTNER_DESCRIPTION", it) }
        entity.website?.let { inner.setString("TREE_PLANTING_PARTNER_WEBSITE", it) }
        entity.isDefault?.let { inner.setInt("TREE_PLANTING_PARTNER_IS_DEFAULT", it) }
        entity.organisationId?.let { inner.setLong("TREE_PLANTING_PARTNER_ORGANISATION_ID", it) }
        entity.createdAt?.let { inner.setString("TREE_PLANTING_PARTNER_CREATED_AT", it) }
        entity.updatedAt?.let { inner.setString("TREE_PLANTING_PARTNER_UPDATED_AT", it) }
        dictionary.setDictionary(key, inner)
    }

    /**
     * Voucher writer. The weight pair and the Int default must mirror readVoucher.
     */
    private fun writeVoucher(dictionary: MutableDictionary, key: String, entity: Voucher) {
        val inner = MutableDictionary()
        entity.id?.let { inner.setLong("VOUCHER_ID", it) }
        entity.title?.let { inner.setString("VOUCHER_TITLE", it) }
        entity.recoins?.let { inner.setDouble("VOUCHER_RECOINS", it) }
        entity.timeframe?.let { inner.setLong("VOUCHER_TIMEFRAME", it) }
        entity.limitPerUser?.let { inner.setInt("VOUCHER_LIMIT_PER_USER", it) }
        entity.default?.let { inner.setInt("VOUCHER_DEFAULT", it) }
        entity.description?.let { inner.setString("VOUCHER_DESCRIPTION", it) }
        entity.howto?.let { inner.setString("VOUCHER_HOWTO", it) }
        entity.terms?.let { inner.setString("VOUCHER_TERMS", it) }
        entity.websiteName?.let { inner.setString("VOUCHER_WEBSITE_NAME", it) }
        entity.websiteUrl?.let { inner.setString("VOUCHER_WEBSITE_URL", it) }
        entity.image?.let { inner.setString("VOUCHER_IMAGE", it) }
        entity.deletedAt?.let { inner.setString("VOUCHER_DELETED_AT", it) }
        entity.createdAt?.let { inner.setString("VOUCHER_CREATED_AT", it) }
        entity.updatedAt?.let { inner.setString("VOUCHER_UPDATED_AT", it) }
        // "_AVOIDED" has the same text as a custom activity key but lives in the voucher's own
        // dictionary.
        entity.co2Avoided?.let { inner.setWeight("_AVOIDED", it) }
        entity.co2Emissions?.let { inner.setWeight("VOUCHER_EMISSIONS", it) }
        entity.displayFormat?.let { inner.setInt("VOUCHER_DISPLAY_FORMAT", it) }
        entity.expiresAt?.let { inner.setString("VOUCHER_EXPIRES_AT", it) }
        dictionary.setDictionary(key, inner)
    }

    /**
     * Reports the type name held in table.
     */
    override fun getEntityType(): String {
        return table
    }

    /**
     * Extension on MutableDocument that writes each non-null Transaction field as a top-level key
     * and returns the same document. A null field is skipped, not removed, so if the document
     * already holds a value under that key, the old value stays. All nested data goes under
     * "ENTITY" alone.
     */
    override fun MutableDocument.setEntity(entity: Transaction): MutableDocument {
        // The identifier uses lower-case "id", while every other key is upper case; toEntity reads
        // "id" the same way.
        entity.id?.let { setLong("id", it) }
        entity.entityId?.let { setLong("ENTITY_ID", it) }
        entity.entityType?.let { setString("ENTITY_TYPE", it) }
        // Stores the enum's Int code, not its name, and toEntity turns it back with
        // TransactionType.fromCode. Example: a type whose code is 3 is stored as 3 and rebuilt by
        // fromCode(3). Codes already written to documents must keep mapping to the same type.
        entity.transactionTypeId?.let { setInt("TRANSACTION_TYPE_ID", it.code) }
        entity.quantity?.let { setInt("QUANTITY", it) }
        // Recoins are Doubles on both sides, matching getDouble in toEntity.
        entity.recoinsEarned?.let { setDouble("RECOINS_EARNED", it) }
        entity.recoinsSpent?.let { setDouble("RECOINS_SPENT", it) }
        // Top-level weights use setDocumentWeight and are read back with getDocumentWeight, the
        // document-level counterparts of setWeight and getWeight.
        entity.co2Avoided?.let { setDocumentWeight("CO2_AVOIDED", it) }
        entity.co2Emissions?.let { setDocumentWeight("CO2_EMISSIONS", it) }
        entity.startTime?.let { setString("START_TIME", it) }
        entity.endTime?.let { setString("END_TIME", it) }
        entity.userId?.let { setLong("USER_ID", it) }
        entity.organisationId?.let { setLong("ORGANISATION_ID", it) }
        entity.challengeId?.let { setLong("CHALLENGE_ID", it) }
        entity.createdAt?.let { setString("CREATED_AT", it) }
        entity.updatedAt?.let { setString("UPDATED_AT", it) }
        entity.challengeSourceId?.let { setLong("CHALLENGE_SOURCE_ID", it) }
        // Hands this document to writeActivityEntity, which puts the whole activity tree under the
        // single key "ENTITY".
        entity.entity?.let { writeActivityEntity(this, "ENTITY", it) }
        entity.duration?.let { setLong("DURATION", it) }
        entity.sequence?.let { setInt("SEQUENCE", it) }
        return this
    }

    /**
     * Rebuilds a Transaction by reading the same keys setEntity writes. Scalars go through
     * getDocumentOptional, weights through getDocumentWeight, and "ENTITY" through
     * readActivityEntity, which returns null when that key is absent.
     */
    override fun Document.toEntity(): Transaction {
        // transactionTypeId uses plain let, not ?.let, so fromCode is called with whatever
        // getDocumentOptional yields for "TRANSACTION_TYPE_ID", including when the key was never
        // written.
        return Transaction(
            id = getDocumentOptional("id") { getLong(it) },
            entityId = getDocumentOptional("ENTITY_ID") { getLong(it) },
            entityType = getDocumentOptional("ENTITY_TYPE") { getString(it) },
            transactionTypeId = getDocumentOptional("TRANSACTION_TYPE_ID") { getInt(it) }.let { TransactionType.fromCode(it) },
            quantity = getDocumentOptional("QUANTITY") { getInt(it) },
            recoinsEarned = getDocumentOptional("RECOINS_EARNED") { getDouble(it) },
            recoinsSpent = getDocumentOptional("RECOINS_SPENT") { getDouble(it) },
            co2Avoided = getDocumentWeight("CO2_AVOIDED"),
            co2Emissions = getDocumentWeight("CO2_EMISSIONS"),
            startTime = getDocumentOptional("START_TIME") { getString(it) },
            endTime = getDocumentOptional("END_TIME") { getString(it) },
            userId = getDocumentOptional("USER_ID") { getLong(it) },
            organisationId = getDocumentOptional("ORGANISATION_ID") { getLong(it) },
            challengeId = getDocumentOptional("CHALLENGE_ID") { getLong(it) },
            createdAt = getDocumentOptional("CREATED_AT") { getString(it) },
            updatedAt = getDocumentOptional("UPDATED_AT") { getString(it) },
            challengeSourceId = getDocumentOptional("CHALLENGE_SOURCE_ID") { getLong(it) },
            entity = readActivityEntity(this, "ENTITY"),
            duration = getDocumentOptional("DURATION") { getLong(it) },
            sequence = getDocumentOptional("SEQUENCE") { getInt(it) },
        )
    }

    companion object
}
