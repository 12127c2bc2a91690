package com.zenrania.commonclient.messages

import android.view.View

/**
 * A message shown to the user (a snackbar or a dialog): a title-like [message], optional
 * [details], and an optional [action] label whose tap runs [actionListener].
 */
data class Message @JvmOverloads constructor(
    val message: String,
    val details: String = "",
    val action: String? = null,
    val actionListener: ((View) -> Unit)? = null,
    val severity: LogLevel = LogLevel.INFO
)
