/*
 * Reads an integer error code into an ApiError and never lets a parse failure escape: a bad token
 * or a throwing lookup yields UNKNOWN_ERROR.
 */
package com.zenrania.changers.data.web.adapter

import com.zenrania.changers.data.web.errorhandling.ApiError
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ErrorCodeAdapter : TypeAdapter<ApiError>() {

    override fun read(reader: JsonReader): ApiError =
        try {
            val code = try {
                reader.nextInt()
            } catch (e: Exception) {
                // Skipping the unreadable value before rethrowing moves the reader past it, so the
                // enclosing object can still be parsed.
                reader.skipValue()
                throw e
            }
            ApiError.fromCode(code)
        } catch (e: Exception) {
            ApiError.UNKNOWN_ERROR
        }

    override fun write(writer: JsonWriter?, error: ApiError?) {
        // Writes the numeric code, the same form read expects.
        writer?.value(error?.code)
    }
}
