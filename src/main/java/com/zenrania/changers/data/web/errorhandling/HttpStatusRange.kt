/*
 * Names HTTP status ranges that callers test with range.contains. Single statuses use one-value
 * ranges, codes such as 402 and 407–499 fall in none, and UNKNOWN_ERROR's empty range matches
 * nothing.
 */
package com.zenrania.changers.data.web.errorhandling

enum class HttpStatusRange(val range: IntRange) {
        CONTINUE(100..199),
        SUCCESS(200..299),
        REDIRECTED(300..399),
        BAD_REQUEST(400..400),
        UNAUTHORIZED(401..401),
        FORBIDDEN(403..403),
        NOT_FOUND(404..404),
        METHOD_NOT_ALLOWED(405..405),
        NOT_ACCEPTABLE(406..406),
        SERVER_ERROR(500..599),
        UNKNOWN_ERROR(IntRange.EMPTY);

        companion object HttpStatusRangeLookup
    }
