/*
 * Parses a notification object key by key, tolerating null values, unknown keys and badly typed
 * values, then builds a typed data payload from the category. The loop stores each known key in a
 * local variable. The nested data object is kept as a raw JSON tree, because the category may come
 * after it. After the loop, buildData chooses a payload shape per category using findLong,
 * parseCommunity or parseInvitee. Each of these logs a failure and returns null.
 */
package com.zenrania.changers.data.web.adapter

import android.util.Log
import com.zenrania.changers.data.web.shared.GsonProvider
import com.zenrania.changers.domain.model.notification.Notification
import com.zenrania.changers.domain.model.notification.NotificationCategory
import com.zenrania.changers.domain.model.notification.NotificationData
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class NotificationAdapter : TypeAdapter<Notification>() {

    override fun read(reader: JsonReader): Notification {
        // Each field starts null and stays null when its key is missing or its value is null or
        // unreadable.
        var id: String? = null
        var title: String? = null
        var body: String? = null
        var image: String? = null
        var link: String? = null
        var category: NotificationCategory? = null
        var jsonData: JsonObject? = null
        var icon: String? = null
        var read: Boolean? = null
        var seen: Boolean? = null
        var date: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val name = if (reader.peek() == JsonToken.NAME) reader.nextName() else null
            // A null value is skipped and leaves its field null, because the next* calls below
            // would throw on it.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // A throw here is logged and the loop goes on. If the failed read left the value
            // unread, as nextBoolean does on a string, the next pass finds no name and skips the
            // value through the else branch.
            try {
                when (name) {
                    KEY_ID -> id = reader.nextString()
                    KEY_TITLE -> title = reader.nextString()
                    KEY_BODY -> body = reader.nextString()
                    KEY_IMAGE -> image = reader.nextString()
                    KEY_LINK -> link = reader.nextString()
                    KEY_CATEGORY -> {
                        category = reader.nextString().let(NotificationCategory.SlugLookup::findBySlug)
                    }
                    KEY_DATA -> {
                        // The nested value is read whole into a JsonObject, whatever its keys. It
                        // is interpreted only after the loop, once the category is known.
                        jsonData = GsonProvider.createGson().fromJson(reader, JsonObject::class.java)
                    }
                    KEY_ICON -> icon = reader.nextString()
                    KEY_READ -> read = reader.nextBoolean()
                    KEY_SEEN -> seen = reader.nextBoolean()
                    KEY_DATE -> date = reader.nextString()
                    KEY_TYPE -> type = reader.nextString()
                    else -> reader.skipValue()
                }
            } catch (t: Throwable) {
                Log.e(NotificationAdapter::class.simpleName, "CANNOT PARSE $name", t)
            }
        }
        reader.endObject()

        // A Notification is returned even when every field is null.
        return Notification(
            id = id,
            title = title,
            body = body,
            image = image,
            link = link,
            data = buildData(category, jsonData),
            icon = icon,
            read = read,
            seen = seen,
            date = date,
            type = type,
            category = category,
        )
    }

    override fun write(writer: JsonWriter?, value: Notification?) = Unit

    // Falls back to the raw JSON object when there is no category or no matching id.
    private fun buildData(category: NotificationCategory?, jsonObject: JsonObject?): Any? =
        category?.let {
            // This return exits buildData itself, so the trailing fallback to the raw object
            // applies only to a null category. With a category, a null branch result or a caught
            // throw gives null, not the raw object.
            return try {
                when (it) {
                    // For example, data {"tree_planting_id": 42} gives TreePlanting(42); a missing
                    // or non-numeric id falls back to the raw object.
                    NotificationCategory.TREE -> jsonObject.findLong("tree_planting_id")
                        ?.let(NotificationData::TreePlanting) ?: jsonObject
                    NotificationCategory.DONATION -> jsonObject.findLong("donation_id")
                        ?.let(NotificationData::Donation) ?: jsonObject
                    NotificationCategory.MARKETPLACE -> jsonObject.findLong("lottery_id")
                        ?.let(NotificationData::Lottery) ?: jsonObject
                    NotificationCategory.ADMIN -> jsonObject.findLong("id")
                        ?.let(NotificationData::Message) ?: jsonObject
                    NotificationCategory.CHALLENGE -> jsonObject.findLong("challenge_id")
                        ?.let(NotificationData::Challenge) ?: jsonObject
                    // These two categories keep the raw object as their data.
                    NotificationCategory.ACTIVITY,
                    NotificationCategory.RECOGNITION -> jsonObject
                    // The whole payload is mapped onto NotificationData.Community with snake_case
                    // keys.
                    NotificationCategory.COMMUNITY -> jsonObject.parseCommunity()
                    // Only the nested invited_user object is mapped.
                    NotificationCategory.REFERRAL -> jsonObject.parseInvitee()
                }
            } catch (t: Throwable) {
                Log.e(NotificationAdapter::class.simpleName, "CANNOT PARSE data", t)
                null
            }
        } ?: jsonObject

    private fun JsonObject?.parseCommunity(): NotificationData.Community? =
        try {
            this?.asJsonObject?.let {
                gson.fromJson(it, NotificationData.Community::class.java)
            }
        } catch (t: Throwable) {
            Log.e(
                NotificationAdapter::class.simpleName,
                "CANNOT PARSE Notification.EntityReference from $this",
                t
            )
            null
        }

    private fun JsonObject?.parseInvitee(): NotificationData.Invitee? =
        try {
            // A missing invited_user key gives null. A value that is not an object makes
            // getAsJsonObject throw, which is caught below and also gives null.
            this?.getAsJsonObject("invited_user")?.asJsonObject?.let {
                gson.fromJson(it, NotificationData.Invitee::class.java)
            }
        } catch (t: Throwable) {
            Log.e(
                NotificationAdapter::class.simpleName,
                "CANNOT PARSE Notification.EntityReference from $this",
                t
            )
            null
        }

    private fun JsonObject?.findLong(id: String): Long? =
        try {
            // A missing key gives null, and a string such as "42" still converts to 42. A
            // non-numeric string or a non-primitive value throws, and the catch turns that into
            // null.
            this?.getAsJsonPrimitive(id)?.asLong
        } catch (t: Throwable) {
            Log.e(
                NotificationAdapter::class.simpleName,
                "CANNOT PARSE Notification.EntityReference from $this",
                t
            )
            null
        }

    /**
     * Used only for the community and invitee payloads; it maps a property such as firstName to
     * the JSON key first_name.
     */
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    /**
     * JSON keys that read recognises; any other key is skipped.
     */
    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_BODY = "body"
        private const val KEY_IMAGE = "image"
        private const val KEY_LINK = "link"
        private const val KEY_CATEGORY = "category"
        private const val KEY_DATA = "data"
        private const val KEY_ICON = "icon"
        private const val KEY_READ = "read"
        private const val KEY_SEEN = "seen"
        private const val KEY_DATE = "date"
        private const val KEY_TYPE = "type"
    }
}
