/*
 * Reads a JSON number as a long and maps it to an account type through the companion fromId
 * lookup, which may return null for an unmatched id.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.domain.model.profile.Profile
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class AccountTypeAdapter : TypeAdapter<Profile.Organisation.AccountType>() {

    override fun read(reader: JsonReader): Profile.Organisation.AccountType? =
        reader.nextLong().let(Profile.Organisation.AccountType.Companion::fromId)

    override fun write(writer: JsonWriter?, type: Profile.Organisation.AccountType?) = Unit
}
