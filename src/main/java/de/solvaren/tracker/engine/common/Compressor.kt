package de.solvaren.tracker.engine.common

import okhttp3.MediaType
import okhttp3.RequestBody

/** Turns a batch's JSON into the request body. */
class Compressor {
    fun compressToBody(json: String): RequestBody =
        RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)
}
