/*
 * Hashes a string's bytes with SHA-1 and returns the digest as uppercase hex, two characters per
 * byte, so always 40 characters.
 */
package com.zenrania.peek.scrape

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha1Hasher {

    private val algorithm = "SHA-1"

    @Throws(NoSuchAlgorithmException::class)
    fun hash(input: String): String {
        val bytes = MessageDigest
            .getInstance(algorithm)
            .digest(input.toByteArray())

        val builder = StringBuilder(2 * bytes.size)

        for (i in bytes.indices) {
            // Bytes are signed, so -1 becomes int -1; shr 4 and the 0x0f mask still give 15,
            // letter F.
            val hexVal = bytes[i].toInt()
            //turns a sub-byte into a char representing the hex value of the byte
            builder.append("0123456789ABCDEF"[hexVal shr 4 and 0x0f])
            builder.append("0123456789ABCDEF"[hexVal and 0x0f])
        }

        return builder.toString()
    }

}
