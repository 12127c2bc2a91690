/*
 * Reads an integer code and maps it to a challenge phase through the companion findByCode lookup;
 * a JSON null makes nextInt throw.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.statistics.ChallengePhase
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ChallengePhaseAdapter : TypeAdapter<ChallengePhase>() {

    override fun read(reader: JsonReader): ChallengePhase =
        reader.nextInt().let(ChallengePhase.Companion::findByCode)

    override fun write(writer: JsonWriter?, phase: ChallengePhase?) = Unit
}
