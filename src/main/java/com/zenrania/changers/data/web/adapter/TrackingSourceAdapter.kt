/*
 * Reads an integer code and turns it into a TrackingSource through TrackingSource.fromCode; a JSON
 * null makes nextInt throw.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TrackingSourceAdapter : TypeAdapter<TrackingSource>() {

    override fun read(reader: JsonReader): TrackingSource =
        TrackingSource.fromCode(reader.nextInt())

    override fun write(writer: JsonWriter?, source: TrackingSource?) = Unit
}
