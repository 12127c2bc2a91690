/*
 * Reads an integer code and resolves it to a challenge type with the companion findByCode lookup,
 * whose result the read signature allows to be null.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ChallengeTypeAdapter : TypeAdapter<ChallengeType>() {

    override fun read(reader: JsonReader): ChallengeType? =
        reader.nextInt().let(ChallengeType.Companion::findByCode)

    override fun write(writer: JsonWriter?, type: ChallengeType?) = Unit
}
