/*
 * Maps CustomActivitySpec objects to and from Couchbase Lite documents for the generic
 * CouchbaseEntityStore base. setEntity flattens each field into an upper-case key and nests the
 * category as a dictionary. toEntity reads the same keys back into a new spec. Each nullable field
 * is either skipped on write or replaced with a default, and that choice decides whether it reads
 * back as null or as the default. The readCategory and readTags helpers handle the nested and
 * list-valued parts on the read side.
 */
package com.zenrania.changers.data.couchbase.customactivity

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.activity.CustomActivityTimeframe
import com.zenrania.changers.domain.model.shared.Weight
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument

class CustomActivitySpecStore(database: Database) : CouchbaseEntityStore<CustomActivitySpec>(database) {
    private val tableName: String = "CustomActivitySpec"

    /**
     * Returns null unless the document has categoryKey and also holds a dictionary under
     * CUSTOM_ACTIVITY_CATEGORY_DATA. When that dictionary exists, its slug must be present,
     * because the !! throws a NullPointerException otherwise.
     */
    private fun readCategory(document: Document, categoryKey: String): CustomActivityCategory? {
        var category: CustomActivityCategory? = null
        if (document.contains(categoryKey)) {
            val nestedCategory = document.getDictionary("CUSTOM_ACTIVITY_CATEGORY_DATA")
            if (nestedCategory != null) {
                val categoryId = nestedCategory.getLong("CUSTOM_ACTIVITY_CATEGORY_DATA_ID")
                val categorySlug = nestedCategory.getString("CUSTOM_ACTIVITY_CATEGORY_DATA_SLUG")!!
                category = CustomActivityCategory(id = categoryId, slug = categorySlug)
            }
        }
        return category
    }

    /**
     * A missing tags key yields an empty list rather than null, so the built spec always gets a
     * list.
     */
    private fun readTags(document: Document, tagsKey: String): List<String> {
        return if (document.contains(tagsKey)) {
            getStringArray(document, tagsKey)
        } else {
            emptyList()
        }
    }

    /**
     * Writes onto the receiver and returns that same document. Null fields are simply not set, so
     * a document that already held ORDER, QR_CODE, ALLOW_DURATION, CUSTOM_ACTIVITY_CATEGORY or the
     * category dictionary keeps its earlier value for that key.
     */
    override fun MutableDocument.setEntity(entity: CustomActivitySpec): MutableDocument {
        val document = this
        document.setLong("ID", entity.id)
        document.setString("NAME", entity.name)
        if (entity.categoryId != null) {
            document.setLong("CUSTOM_ACTIVITY_CATEGORY", entity.categoryId.toLong())
        }
        document.setBoolean("DEFAULT", entity.default)
        document.setBoolean("ENABLED", entity.enabled)
        document.setBoolean("FEATURED", entity.featured)
        document.setInt("DURATION_MINUTES", entity.duration)
        document.setInt("MAX_QUANTITY", entity.maxQuantity)
        // A null timeframe is stored as code 0, so it reads back as whatever fromCode returns for
        // 0, not necessarily null.
        document.setInt("TIMEFRAME", entity.timeframe?.code ?: 0)
        document.setDouble("RECOINS", entity.recoins)
        document.setString("EDITORIAL", entity.editorial)
        document.setBoolean("COMPLETED", entity.completed)
        // Null weights are written as Weight(0.0), so they come back as zero weights rather than
        // null.
        setWeight(document, "CO2_AVOIDED", entity.co2Avoided ?: Weight(0.0))
        setWeight(document, "CO2_EMISSIONS", entity.co2Emissions ?: Weight(0.0))
        if (entity.order != null) {
            document.setInt("ORDER", entity.order)
        }
        // A null usesQrCode is stored as false, so it reads back false rather than null.
        document.setBoolean("USES_QR_CODE", entity.usesQrCode ?: false)
        if (entity.qrCode != null) {
            document.setString("QR_CODE", entity.qrCode)
        }
        if (entity.allowDuration != null) {
            document.setBoolean("ALLOW_DURATION", entity.allowDuration)
        }

        val category = entity.customActivityCategory
        if (category != null) {
            val categoryDoc = MutableDictionary()
            categoryDoc.setLong("CUSTOM_ACTIVITY_CATEGORY_DATA_ID", category.id)
            categoryDoc.setString("CUSTOM_ACTIVITY_CATEGORY_DATA_SLUG", category.slug)
            document.setDictionary("CUSTOM_ACTIVITY_CATEGORY_DATA", categoryDoc)
        }
        return document
    }

    override fun Document.toEntity(): CustomActivitySpec {
        val document = this
        val id = document.getLong("ID")
        // A missing name falls back to the id as text; for example, ID 42 gives the name "42".
        val name = document.getString("NAME")?: "$id"
        // A category id that was never written reads back as null.
        val categoryId = getOptional(document, "CUSTOM_ACTIVITY_CATEGORY", document::getLong)
        val default = document.getBoolean("DEFAULT")
        val enabled = document.getBoolean("ENABLED")
        val featured = document.getBoolean("FEATURED")
        val duration = document.getInt("DURATION_MINUTES")
        val maxQuantity = document.getInt("MAX_QUANTITY")
        val timeframe = CustomActivityTimeframe.fromCode(document.getInt("TIMEFRAME"))
        val recoins = document.getDouble("RECOINS")
        val editorial = document.getString("EDITORIAL")
        val co2avoided = getWeight(document, "CO2_AVOIDED")
        val co2emissions = getWeight(document, "CO2_EMISSIONS")
        val order = getOptional(document, "ORDER", document::getInt)
        val usesQrCode = getOptional(document, "USES_QR_CODE", document::getBoolean)
        val qrCode = getOptional(document, "QR_CODE", document::getString)
        val category = readCategory(document, "CUSTOM_ACTIVITY_CATEGORY_DATA")
        val completed = document.getBoolean("COMPLETED")
        // setEntity never writes EDITABLE, RESTRICTED or TAGS, so a document saved only through it
        // has none of these keys.
        val editable = getOptional(document, "EDITABLE", document::getBoolean)
        val restricted = getOptional(document, "RESTRICTED", document::getBoolean)
        val tags = readTags(document, "TAGS")
        val allowDuration = getOptional(document, "ALLOW_DURATION", document::getBoolean)

        return CustomActivitySpec(
            id = id,
            name = name,
            categoryId = categoryId,
            customActivityCategory = category,
            default = default,
            enabled = enabled,
            featured = featured,
            duration = duration,
            maxQuantity = maxQuantity,
            timeframe = timeframe,
            recoins = recoins,
            editorial = editorial,
            co2Avoided = co2avoided,
            co2Emissions = co2emissions,
            order = order,
            qrCode = qrCode,
            usesQrCode = usesQrCode,
            editable = editable,
            tags = tags,
            restricted = restricted,
            completed = completed,
            allowDuration = allowDuration
        )
    }

    /**
     * Returns the fixed name "CustomActivitySpec" held in tableName.
     */
    override fun getEntityType(): String = tableName

    private companion object
}
