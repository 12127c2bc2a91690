/*
 * Produces new string identifiers. newId hashes the text of a random UUID with SHA-1 and returns
 * the digest as uppercase hexadecimal, so a successful call yields 40 characters.
 */
package com.zenrania.changers.shared.identity

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

public object IdGenerator {

    private fun sha1Hex (toHash: String) : String {
        var hash:MessageDigest? = null

        try{
            hash = MessageDigest.getInstance("SHA-1")
        } catch (e:NoSuchAlgorithmException){
            e.printStackTrace()
        }

        var bytes        = ByteArray(0)

        try {

            bytes = hash?.digest(toHash.toByteArray(charset("UTF-8"))) ?: ByteArray(0)

        } catch (e:NullPointerException){
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException){
            e.printStackTrace()
        }

        val hexString = StringBuilder()

        bytes.forEach {

            // Each byte becomes two uppercase hex digits, and a negative byte is taken as
            // unsigned: byte -1 gives FF, and byte 10 gives 0A.
            hexString.append(String.format("%02X", it))

        }

        return hexString.toString()

    }

    public fun newId() : String {
       return sha1Hex(UUID.randomUUID().toString())
    }
}
