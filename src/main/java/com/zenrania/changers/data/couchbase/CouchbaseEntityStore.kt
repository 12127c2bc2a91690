/*
 * Maps entities of one type to Couchbase Lite documents and back, and holds the helpers that
 * subclasses use to write and read nested values. A subclass gives the type string through
 * getEntityType and converts each entity through setEntity and toEntity. save, findAll, findById,
 * clear and remove all find their documents with one query on "type", narrowed by "entity_id" when
 * an id is given. Each setter below has a getter that must use the same keys, and the getters turn
 * an absent key into null through getOptional.
 */
package com.zenrania.changers.data.couchbase

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.statistics.CustomCategory
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.domain.model.statistics.CustomActivityCategory
import com.zenrania.changers.domain.model.statistics.PrivacySettings
import com.zenrania.changers.domain.model.statistics.Summary
import com.zenrania.changers.domain.model.statistics.YearStatistics
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.couchbase.lite.MutableArray
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.DictionaryInterface
import com.couchbase.lite.Document
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDictionaryInterface
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult

/**
 * Keeps entities of one type as Couchbase Lite documents: each document is tagged with the
 * subclass's entity type under "type" and with the entity's id under "entity_id", the same layout
 * as the single-document stores beside it. Saving an entity that is already stored reuses its
 * document, so a field the subclass skips keeps the value it had.
 */
abstract class CouchbaseEntityStore<T : Identifiable>(protected val database: Database) : Repository<T> {

    /**
     * Written under "type" on every save and matched by every query here. Two subclasses returning
     * the same string would find and delete each other's documents.
     */
    abstract fun getEntityType(): String

    /** Copies the entity's fields onto this document and returns it. */
    protected abstract fun MutableDocument.setEntity(entity: T): MutableDocument

    /** Builds the entity back from a document that setEntity filled. */
    protected abstract fun Document.toEntity(): T

    /**
     * This is the filter every query starts from, so documents of other entity types in the same
     * database never match.
     */
    private fun typeIs() = Expression.property(TYPE).equalTo(Expression.string(getEntityType()))

    /** SELECT _id FROM database WHERE type = entityType [AND entity_id = id] */
    private fun documentIds(id: Long? = null): List<String> {
        // With an id the filter becomes type AND entity_id, so id 7 matches only documents of this
        // type whose entity_id is 7. Without an id, every document of the type matches.
        val where = id?.let { typeIs().and(Expression.property(ENTITY_ID).equalTo(Expression.longValue(it))) } ?: typeIs()
        // Only document ids are selected. Callers then load each one with getDocument, and
        // mapNotNull drops any row whose first column is not a string.
        return QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database))
            .where(where)
            .execute()
            .allResults()
            .mapNotNull { it.getString(0) }
    }

    /**
     * With an id, the stored document is looked up and a mutable copy of it is edited; otherwise a
     * new document is started. With a null id, no entity_id is written and 0 is returned, so
     * findById and remove never match that document and only findAll and clear reach it.
     */
    override fun save(entity: T): Long {
        val id = entity.id
        // If several documents carry the same entity_id, only the first query result is edited and
        // the others are left unchanged.
        val document = id?.let { documentIds(it).firstOrNull() }?.let { database.getDocument(it)?.toMutable() }
            ?: MutableDocument()
        // Rewritten on every save, so a reused document still matches the type query after
        // setEntity runs.
        document.setString(TYPE, getEntityType())
        id?.let { document.setLong(ENTITY_ID, it) }
        // setEntity returns the document it filled, and that returned document is the one saved.
        database.save(document.setEntity(entity))
        return id ?: 0L
    }

    /**
     * Calls save once per entity, each with its own query and database save. The ids come back in
     * input order, with 0 for every entity that had no id.
     */
    override fun saveAll(entities: Collection<T>): List<Long> = entities.map { save(it) }

    /**
     * The list can be shorter than the query result, because mapNotNull drops any document that
     * getDocument no longer returns.
     */
    override fun findAll(): List<T> = documentIds().mapNotNull { database.getDocument(it)?.toEntity() }

    /**
     * Reads only the first matching document, so with duplicate entity_ids the one returned
     * depends on query order.
     */
    override fun findById(id: Long): T? = documentIds(id).firstOrNull()?.let { database.getDocument(it)?.toEntity() }

    /**
     * Deletes only documents whose type matches this store. The safe call skips any id whose
     * document is already gone.
     */
    override fun clear() {
        documentIds().forEach { id -> database.getDocument(id)?.let { database.delete(it) } }
    }

    /** The id the document was saved under. */
    protected fun getEntityId(document: Document): Long = document.getLong(ENTITY_ID)

    /**
     * On the JVM an extension receiver becomes the first parameter, so this would clash with
     * getEntityId(Document) without a distinct JVM name.
     */
    @JvmName("documentEntityId")
    protected fun Document.getEntityId(): Long = getEntityId(this)

    /** The value under key, or null when the key is absent (the plain getters give 0 or false). */
    protected fun <V> DictionaryInterface.getOptional(key: String, getter: (String) -> V): V? =
        if (contains(key)) getter(key) else null

    /**
     * Both of these forward to getOptional and add no behaviour of their own. They exist so
     * callers can put the document either as receiver or as the first argument.
     */
    protected fun <V> Document.getDocumentOptional(key: String, getter: (String) -> V): V? = getOptional(key, getter)

    protected fun <V> valueOrNull(document: Document, key: String, getter: (String) -> V): V? =
        document.getOptional(key, getter)

    /** Weights are stored as kilograms, distances as kilometres. */
    protected fun MutableDictionaryInterface.setWeight(key: String, weight: Weight) {
        setDouble(key, weight.kg)
    }

    /**
     * Reads a double only when the key exists. For example, 2.5 becomes Weight(2.5), while an
     * absent key gives null rather than Weight(0.0).
     */
    protected fun DictionaryInterface.getWeight(key: String): Weight? = getOptional(key, this::getDouble)?.let { Weight(it) }

    protected fun MutableDocument.setDocumentWeight(key: String, weight: Weight) = setWeight(key, weight)

    protected fun Document.getDocumentWeight(key: String): Weight? = getWeight(key)

    protected fun MutableDictionaryInterface.setDistance(key: String, distance: Distance) {
        setDouble(key, distance.kilometers)
    }

    /**
     * Works like getWeight, but a stored kilometre value is wrapped in Distance, and an absent key
     * gives null.
     */
    protected fun DictionaryInterface.getDistance(key: String): Distance? =
        getOptional(key, this::getDouble)?.let { Distance(it) }

    /** The same helpers in the form that takes the document first. */
    @JvmName("optionalIn")
    protected fun <V> getOptional(document: DictionaryInterface, key: String, getter: (String) -> V): V? =
        document.getOptional(key, getter)

    /**
     * This has the same JVM signature as the extension getWeight, so it needs its own JVM name.
     * The same holds for putWeight below.
     */
    @JvmName("weightIn")
    protected fun getWeight(document: DictionaryInterface, key: String): Weight? = document.getWeight(key)

    @JvmName("putWeight")
    protected fun setWeight(document: MutableDictionaryInterface, key: String, weight: Weight) = document.setWeight(key, weight)

    /** The strings of the array under key; empty when there is none. */
    protected fun getStringArray(document: DictionaryInterface, key: String): List<String> =
        document.getArray(key)?.let { array -> (0 until array.count()).mapNotNull { array.getString(it) } } ?: emptyList()

    /** A custom activity's category, as a nested dictionary. */
    protected fun MutableDictionaryInterface.setCustomCategory(key: String, category: CustomCategory) {
        // Null fields are left out of the nested dictionary instead of being stored, so
        // getCustomCategory reads them back as null. Its keys must match the ones written here
        // exactly.
        setDictionary(key, MutableDictionary().apply {
            category.id?.let { setLong("ID", it) }
            category.name?.let { setString("NAME", it) }
            category.maxDailyQuantity?.let { setInt("MAX_DAILY_QUANTITY", it) }
            category.duration?.let { setLong("DURATION", it) }
            category.maxQuantity?.let { setInt("MAX_QUANTITY", it) }
            category.createdAt?.let { setString("CREATED_AT", it) }
            category.updatedAt?.let { setString("UPDATED_AT", it) }
            category.default?.let { setInt("DEFAULT", it) }
            category.iconWeb?.let { setString("ICON_WEB", it) }
            category.image?.let { setString("IMAGE", it) }
            category.slug?.let { setString("SLUG", it) }
            category.description?.let { setString("DESCRIPTION", it) }
            category.featuredGroupName?.let { setString("FEATURED_GROUP_NAME", it) }
            category.plainGroupName?.let { setString("PLAIN_GROUP_NAME", it) }
            category.featuredGroupDescription?.let { setString("FEATURED_GROUP_DESCRIPTION", it) }
            category.plainGroupDescription?.let { setString("PLAIN_GROUP_DESCRIPTION", it) }
        })
    }

    /**
     * Returns null when the key holds no dictionary. Otherwise each missing inner key becomes a
     * null field, not 0 or false.
     */
    protected fun DictionaryInterface.getCustomCategory(key: String): CustomCategory? = getDictionary(key)?.run {
        CustomCategory(
            id = getOptional("ID", this::getLong),
            name = getOptional("NAME", this::getString),
            maxDailyQuantity = getOptional("MAX_DAILY_QUANTITY", this::getInt),
            duration = getOptional("DURATION", this::getLong),
            maxQuantity = getOptional("MAX_QUANTITY", this::getInt),
            createdAt = getOptional("CREATED_AT", this::getString),
            updatedAt = getOptional("UPDATED_AT", this::getString),
            default = getOptional("DEFAULT", this::getInt),
            iconWeb = getOptional("ICON_WEB", this::getString),
            image = getOptional("IMAGE", this::getString),
            slug = getOptional("SLUG", this::getString),
            description = getOptional("DESCRIPTION", this::getString),
            featuredGroupName = getOptional("FEATURED_GROUP_NAME", this::getString),
            plainGroupName = getOptional("PLAIN_GROUP_NAME", this::getString),
            featuredGroupDescription = getOptional("FEATURED_GROUP_DESCRIPTION", this::getString),
            plainGroupDescription = getOptional("PLAIN_GROUP_DESCRIPTION", this::getString),
        )
    }

    // community: the writing counterpart of getStringArray
    protected fun MutableDictionaryInterface.setStringArray(key: String, values: List<String>) {
        setArray(key, com.couchbase.lite.MutableArray().apply { values.forEach { addString(it) } })
    }

    // stats: the nested statistics values (summaries, years, privacy settings, id lists) that the
    // statistics and challenge stores keep inside their documents.
    protected fun MutableDictionaryInterface.setLongArray(key: String, values: List<Long>) {
        // Longs are added one by one in list order, so getLongArray reads them back at the same
        // indices.
        setArray(key, MutableArray().apply { values.forEach { addLong(it) } })
    }

    /**
     * Returns null when the key is absent and an empty list for a stored empty array.
     * getStringArray, by contrast, returns an empty list in both cases.
     */
    protected fun DictionaryInterface.getLongArray(key: String): List<Long>? =
        getOptional(key, this::getArray)?.let { array -> (0 until array.count()).map { array.getLong(it) } }

    /** Transaction types are stored by their codes. */
    protected fun MutableDictionaryInterface.setTransactionTypes(key: String, types: List<TransactionType>) {
        // Only each type's code is stored, not the type itself.
        setArray(key, MutableArray().apply { types.forEach { addInt(it.code) } })
    }

    /**
     * Codes that TransactionType.fromCode maps to null are dropped. A stored array of three codes
     * with one unknown code therefore reads back as two types.
     */
    protected fun DictionaryInterface.getTransactionTypes(key: String): List<TransactionType>? =
        getOptional(key, this::getArray)?.let { array ->
            (0 until array.count()).mapNotNull { TransactionType.fromCode(array.getInt(it)) }
        }

    /**
     * Null flags are not written, so getPrivacySettings returns null for them rather than false.
     */
    protected fun MutableDictionaryInterface.setPrivacySettings(key: String, settings: PrivacySettings) {
        setDictionary(key, MutableDictionary().apply {
            settings.about?.let { setBoolean("ABOUT", it) }
            settings.results?.let { setBoolean("RESULTS", it) }
        })
    }

    protected fun DictionaryInterface.getPrivacySettings(key: String): PrivacySettings? = getDictionary(key)?.run {
        PrivacySettings(getOptional("ABOUT", this::getBoolean), getOptional("RESULTS", this::getBoolean))
    }

    /**
     * apply returns the filled dictionary, so setSummaries can pass the result straight to
     * addDictionary. The type is stored by its code, and weights go through setWeight.
     */
    private fun MutableDictionary.putSummary(summary: Summary) = apply {
        summary.transactionTypeId?.let { setInt("TRANSACTION_TYPE_ID", it.code) }
        summary.co2Avoided?.let { setWeight("CO2_AVOIDED", it) }
        summary.co2Emissions?.let { setWeight("CO2_EMISSIONS", it) }
        summary.recoinsEarned?.let { setDouble("RECOINS_EARNED", it) }
        summary.recoinsSpent?.let { setDouble("RECOINS_SPENT", it) }
        summary.quantity?.let { setDouble("QUANTITY", it) }
        summary.count?.let { setInt("COUNT", it) }
        summary.challengeSourceId?.let { setLong("CHALLENGE_SOURCE_ID", it) }
    }

    /**
     * The arguments are positional, so their order must follow the Summary constructor. An unknown
     * stored type code gives a null type instead of failing.
     */
    private fun DictionaryInterface.readSummary() = Summary(
        getOptional("TRANSACTION_TYPE_ID", this::getInt)?.let { TransactionType.fromCode(it) },
        getWeight("CO2_AVOIDED"),
        getWeight("CO2_EMISSIONS"),
        getOptional("RECOINS_EARNED", this::getDouble),
        getOptional("RECOINS_SPENT", this::getDouble),
        getOptional("QUANTITY", this::getDouble),
        getOptional("COUNT", this::getInt),
        getOptional("CHALLENGE_SOURCE_ID", this::getLong)
    )

    protected fun MutableDictionaryInterface.setSummaries(key: String, summaries: List<Summary>) {
        // Each summary becomes its own dictionary inside the array, so a list of n summaries gives
        // n array entries in the same order.
        setArray(key, MutableArray().apply { summaries.forEach { addDictionary(MutableDictionary().putSummary(it)) } })
    }

    /**
     * Array entries that are not dictionaries are skipped, so the result can be shorter than the
     * stored array.
     */
    protected fun DictionaryInterface.getSummaries(key: String): List<Summary>? =
        getOptional(key, this::getArray)?.let { array -> (0 until array.count()).mapNotNull { array.getDictionary(it)?.readSummary() } }

    /**
     * The nested category goes under "CATEGORY" through setCustomCategory, so each array entry
     * holds a dictionary inside a dictionary.
     */
    protected fun MutableDictionaryInterface.setCustomActivityCategories(key: String, categories: List<CustomActivityCategory>) {
        setArray(key, MutableArray().apply {
            categories.forEach { category ->
                addDictionary(MutableDictionary().apply {
                    category.categoryId?.let { setLong("CATEGORY_ID", it) }
                    category.co2Avoided?.let { setWeight("CO2_AVOIDED", it) }
                    category.co2Emissions?.let { setWeight("CO2_EMISSIONS", it) }
                    category.quantity?.let { setInt("QUANTITY", it) }
                    category.recoins?.let { setDouble("RECOINS", it) }
                    category.category?.let { setCustomCategory("CATEGORY", it) }
                })
            }
        })
    }

    /**
     * Each dictionary entry is rebuilt with positional arguments in the CustomActivityCategory
     * constructor order. Non-dictionary entries are dropped.
     */
    protected fun DictionaryInterface.getCustomActivityCategories(key: String): List<CustomActivityCategory>? =
        getOptional(key, this::getArray)?.let { array ->
            (0 until array.count()).mapNotNull { index ->
                array.getDictionary(index)?.run {
                    CustomActivityCategory(
                        getOptional("CATEGORY_ID", this::getLong),
                        getWeight("CO2_AVOIDED"),
                        getWeight("CO2_EMISSIONS"),
                        getOptional("QUANTITY", this::getInt),
                        getOptional("RECOINS", this::getDouble),
                        getCustomCategory("CATEGORY")
                    )
                }
            }
        }

    /**
     * Each year is the deepest layout here: its dictionary holds SUMMARY and
     * CUSTOM_ACTIVITY_CATEGORIES arrays, whose entries are dictionaries too. Null lists are not
     * written at all.
     */
    protected fun MutableDictionaryInterface.setYearStatistics(key: String, years: List<YearStatistics>) {
        setArray(key, MutableArray().apply {
            years.forEach { year ->
                addDictionary(MutableDictionary().apply {
                    year.year?.let { setString("YEAR", it) }
                    year.co2Avoided?.let { setWeight("CO2_AVOIDED", it) }
                    year.co2Emissions?.let { setWeight("CO2_EMISSIONS", it) }
                    year.recoinsEarned?.let { setDouble("RECOINS_EARNED", it) }
                    year.recoinsSpent?.let { setDouble("RECOINS_SPENT", it) }
                    // setDistance writes distance.kilometers, so the value under this key is in
                    // kilometres.
                    year.meters?.let { setDistance("METERS", it) }
                    year.summary?.let { setSummaries("SUMMARY", it) }
                    year.customActivityCategories?.let { setCustomActivityCategories("CUSTOM_ACTIVITY_CATEGORIES", it) }
                })
            }
        })
    }

    /**
     * This mirrors setYearStatistics, reading with the same keys and passing positional arguments
     * in YearStatistics constructor order. A year whose nested arrays are absent gets null lists.
     */
    protected fun DictionaryInterface.getYearStatistics(key: String): List<YearStatistics>? =
        getOptional(key, this::getArray)?.let { array ->
            (0 until array.count()).mapNotNull { index ->
                array.getDictionary(index)?.run {
                    YearStatistics(
                        getOptional("YEAR", this::getString),
                        getWeight("CO2_AVOIDED"),
                        getWeight("CO2_EMISSIONS"),
                        getOptional("RECOINS_EARNED", this::getDouble),
                        getOptional("RECOINS_SPENT", this::getDouble),
                        getDistance("METERS"),
                        getSummaries("SUMMARY"),
                        getCustomActivityCategories("CUSTOM_ACTIVITY_CATEGORIES")
                    )
                }
            }
        }

    /**
     * Every store's query filters on these two property names. Documents saved under other names
     * would no longer match findAll, findById, clear or remove.
     */
    companion object {
        const val TYPE = "type"
        const val ENTITY_ID = "entity_id"
    }

    // home: deletes the entity saved under this id (nothing when there is none)
    fun remove(id: Long) {
        // Unlike findById, which reads only the first match, this deletes every document of this
        // type whose entity_id matches.
        documentIds(id).forEach { docId -> database.getDocument(docId)?.let { database.delete(it) } }
    }
}
