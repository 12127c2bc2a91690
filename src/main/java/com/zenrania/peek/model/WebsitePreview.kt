/*
 * Immutable, serializable preview record in which picture is the only field that may be absent.
 */
package com.zenrania.peek.model

import java.io.Serializable

data class WebsitePreview(
    val url: String,
    val title: String,
    val picture: String?,
    val description: String
) : Serializable {
    companion object {
        const val serialVersionUID = -2437124729887215L
    }
}
