/*
 * Turns date-time strings into Joda DateTime values and a JSON null into a Kotlin null.
 */
package com.zenrania.changers.data.web.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime

class DateTimeAdapter : TypeAdapter<DateTime?>() {

    override fun read(reader: JsonReader): DateTime? =
        if (reader.peek() != JsonToken.NULL) DateTime(reader.nextString())
        else reader.nextNull().let { null }

    override fun write(out: JsonWriter, time: DateTime?) {
    }
}
