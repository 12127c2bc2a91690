/*
 * Reads a boolean leniently from a JSON boolean, number, string or null, and writes it back as a
 * plain boolean or JSON null.
 */
package com.zenrania.changers.data.web.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BooleanAdapter : TypeAdapter<Boolean?>() {

    override fun read(reader: JsonReader): Boolean? =
        when (val token = reader.peek()) {
            JsonToken.BOOLEAN -> reader.nextBoolean()
            // Any non-zero integer counts as true: 1 and -3 give true, 0 gives false.
            JsonToken.NUMBER -> reader.nextInt() != 0
            // Kotlin's toBoolean is true only for "true" in any letter case, so "1" or "yes" read
            // as false.
            JsonToken.STRING -> reader.nextString().toBoolean()
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> throw IllegalStateException("Expected BOOLEAN or NUMBER but was $token")
        }

    override fun write(out: JsonWriter, b: Boolean?) {
        if (b == null) {
            out.nullValue()
        } else {
            out.value(b)
        }
    }
}
