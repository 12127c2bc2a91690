/*
 * Converts a custom activity timeframe to and from its integer code, reading through the companion
 * fromCode and writing the timeframe's code property.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.activity.CustomActivityTimeframe
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class CustomActivityTimeframeAdapter : TypeAdapter<CustomActivityTimeframe>() {

    override fun read(reader: JsonReader): CustomActivityTimeframe? =
        reader.nextInt().let(CustomActivityTimeframe.Companion::fromCode)

    override fun write(writer: JsonWriter?, timeframe: CustomActivityTimeframe?) {
        // A null writer writes nothing, and a null timeframe passes a null code.
        writer?.value(timeframe?.code)
    }
}
