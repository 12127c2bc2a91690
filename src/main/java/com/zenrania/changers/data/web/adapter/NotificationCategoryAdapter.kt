/*
 * Reads a JSON string as a category slug and resolves it with SlugLookup.findBySlug, the same
 * lookup NotificationAdapter uses. The result may be null.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.notification.NotificationCategory
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class NotificationCategoryAdapter : TypeAdapter<NotificationCategory?>() {

    override fun read(reader: JsonReader): NotificationCategory? =
        reader.nextString().let(NotificationCategory.SlugLookup::findBySlug)

    override fun write(writer: JsonWriter?, category: NotificationCategory?) =
        Unit
}
