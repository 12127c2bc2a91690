/*
 * Reads an integer code and resolves it into a transaction type through the companion fromCode
 * lookup; the read signature allows a null result.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.tracking.TransactionType
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TransactionTypeAdapter : TypeAdapter<TransactionType>() {

    override fun read(reader: JsonReader): TransactionType? =
        reader.nextInt().let(TransactionType.Companion::fromCode)

    override fun write(writer: JsonWriter?, type: TransactionType?) = Unit
}
