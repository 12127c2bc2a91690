/*
 * Reads a JSON number as a double and wraps it, unchanged, in a Distance value; a JSON null makes
 * nextDouble throw.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.shared.Distance
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class DistanceAdapter : TypeAdapter<Distance>() {

    override fun read(reader: JsonReader): Distance =
        Distance(reader.nextDouble())

    override fun write(writer: JsonWriter?, distance: Distance?) =
        TODO("not implemented")
}
