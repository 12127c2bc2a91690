/*
 * Reads a JSON number as a double and wraps it, unchanged, in a Weight value; a JSON null makes
 * nextDouble throw.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.shared.Weight
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class WeightAdapter : TypeAdapter<Weight>() {

    override fun read(reader: JsonReader): Weight =
        Weight(reader.nextDouble())

    override fun write(writer: JsonWriter?, weight: Weight?) {
        TODO("not implemented")
    }
}
