/*
 * Maps CustomActivityCategory to and from Couchbase Lite documents for a CouchbaseEntityStore.
 * toEntity and setEntity delegate to readEntity and fillDocument, and getEntityType names the type
 * "CustomActivityCategory". fillDocument always writes ID, NAME, IMAGE and SLUG, and writes each
 * nullable field only when it has a value. readEntity reads the same keys back, using getOptional
 * for the nullable ones. Both methods share the companion key constants, so a key added to one
 * must also be added to the other.
 */
package com.zenrania.changers.data.couchbase

import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

class CustomActivityCategoryMapper(
    couchbase: Database,
) : CouchbaseEntityStore<CustomActivityCategory>(couchbase) {
    override fun Document.toEntity(): CustomActivityCategory = readEntity(this)
    override fun MutableDocument.setEntity(entity: CustomActivityCategory): MutableDocument = fillDocument(this, entity)


    private val tableName: String = "CustomActivityCategory"

    /**
     * Writes into the passed document and returns it. Null fields are skipped rather than removed,
     * so if the document already holds a value under such a key, that old value stays after this
     * call.
     */
    fun fillDocument(
        document: MutableDocument,
        entity: CustomActivityCategory
    ): MutableDocument {
        document.setLong(KEY_ID, entity.id)
        document.setString(KEY_NAME, entity.name)
        entity.enabled?.let {
            document.setBoolean(KEY_ENABLED, it)
        }
        // IMAGE is always present. A null image is written as an empty string, which matches the
        // ?: "" fallback in readEntity.
        document.setString(KEY_IMAGE, entity.image ?: "")
        entity.maxDailyQuantity?.let {
            document.setInt(KEY_MAX_DAILY_QUANTITY, it)
        }
        entity.duration?.let {
            document.setLong(KEY_DURATION, it)
        }
        entity.maxQuantity?.let {
            document.setInt(KEY_MAX_QUANTITY, it)
        }
        entity.createdAt?.let {
            document.setString(KEY_CREATED_AT, it)
        }
        entity.updatedAt?.let {
            document.setString(KEY_UPDATED_AT, it)
        }
        entity.default?.let {
            document.setBoolean(KEY_DEFAULT, it)
        }
        // SLUG is written unconditionally. readEntity asserts it with !!, so a document lacking
        // SLUG cannot be read back.
        document.setString(KEY_SLUG, entity.slug)
        entity.iconWeb?.let {
            document.setString(KEY_ICON_WEB, it)
        }
        // For a non-null image, this rewrites the value already set above. For a null image, IMAGE
        // keeps the empty string.
        entity.image?.let {
            document.setString(KEY_IMAGE, it)
        }
        entity.description?.let {
            document.setString(KEY_DESCRIPTION, it)
        }
        entity.featuredGroupName?.let {
            document.setString(KEY_FEATURED_GROUP_NAME, it)
        }
        entity.plainGroupName?.let {
            document.setString(KEY_PLAIN_GROUP_NAME, it)
        }
        entity.featuredGroupDescription?.let {
            document.setString(KEY_FEATURED_GROUP_DESCRIPTION, it)
        }
        entity.plainGroupDescription?.let {
            document.setString(KEY_PLAIN_GROUP_DESCRIPTION, it)
        }
        // Repeats the ENABLED write from the top, so ENABLED holds the entity's value whenever
        // that value is non-null.
        entity.enabled?.let {
            document.setBoolean(KEY_ENABLED, it)
        }
        return document
    }

    /**
     * Rebuilds the category from the keys that fillDocument writes. SLUG is required: if it is
     * absent, the !! throws NullPointerException and no entity is returned.
     */
    fun readEntity(document: Document): CustomActivityCategory {
        // Optional fields, enabled included, are read with getOptional, so a field saved as null
        // comes back as null. A missing ID reads as 0, and a missing NAME reads
        // as null.
        return CustomActivityCategory(
            id = document.getLong(KEY_ID),
            name = document.getString(KEY_NAME),
            maxDailyQuantity = document.getOptional(KEY_MAX_DAILY_QUANTITY, document::getInt),
            duration = document.getOptional(KEY_DURATION, document::getLong),
            maxQuantity = document.getOptional(KEY_MAX_QUANTITY, document::getInt),
            createdAt = document.getOptional(KEY_CREATED_AT, document::getString),
            updatedAt = document.getOptional(KEY_UPDATED_AT, document::getString),
            default = document.getOptional(KEY_DEFAULT, document::getBoolean),
            slug = document.getString(KEY_SLUG)!!,
            iconWeb = document.getOptional(KEY_ICON_WEB, document::getString),
            image = document.getOptional(KEY_IMAGE, document::getString) ?: "",
            description = document.getOptional(KEY_DESCRIPTION, document::getString),
            featuredGroupName = document.getOptional(KEY_FEATURED_GROUP_NAME, document::getString),
            plainGroupName = document.getOptional(KEY_PLAIN_GROUP_NAME, document::getString),
            featuredGroupDescription = document.getOptional(
                KEY_FEATURED_GROUP_DESCRIPTION,
                document::getString
            ),
            plainGroupDescription = document.getOptional(
                KEY_PLAIN_GROUP_DESCRIPTION,
                document::getString
            ),
            enabled = document.getOptional(KEY_ENABLED, document::getBoolean),
        )
    }

    override fun getEntityType(): String {
        return tableName
    }

    /**
     * The companion is public but every key in it is private, so these field names can only be
     * used inside this class.
     */
    companion object {
        private const val KEY_ID: String = "ID"
        private const val KEY_NAME: String = "NAME"
        private const val KEY_ENABLED: String = "ENABLED"
        private const val KEY_IMAGE: String = "IMAGE"
        private const val KEY_MAX_DAILY_QUANTITY: String = "MAX_DAILY_QUANTITY"
        private const val KEY_DURATION: String = "DURATION"
        private const val KEY_MAX_QUANTITY: String = "MAX_QUANTITY"
        private const val KEY_CREATED_AT: String = "CREATED_AT"
        private const val KEY_UPDATED_AT: String = "UPDATED_AT"
        private const val KEY_DEFAULT: String = "DEFAULT"
        private const val KEY_SLUG: String = "SLUG"
        private const val KEY_ICON_WEB: String = "ICON_WEB"
        private const val KEY_DESCRIPTION: String = "DESCRIPTION"
        private const val KEY_FEATURED_GROUP_NAME: String = "FEATURED_GROUP_NAME"
        private const val KEY_PLAIN_GROUP_NAME: String = "PLAIN_GROUP_NAME"
        private const val KEY_FEATURED_GROUP_DESCRIPTION: String = "FEATURED_GROUP_DESCRIPTION"
        private const val KEY_PLAIN_GROUP_DESCRIPTION: String = "PLAIN_GROUP_DESCRIPTION"
    }
}
