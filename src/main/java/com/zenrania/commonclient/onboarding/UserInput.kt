/*
 * Collects a screen's answers as string entries in a private Bundle, through chainable setters
 * that change and return this same instance. The button and skip-to getters return an empty string
 * when nothing was set.
 */
package com.zenrania.commonclient.onboarding

import android.os.Bundle

class UserInput {

    private val bundle = Bundle()

    /**
     * The !! runs only after containsKey finds the entry, and every setter stores a non-null
     * String.
     */
    fun getButton() = if (!bundle.containsKey(BUTTON)) "" else bundle.getString(BUTTON)!!

    fun getSkipTo() = if (!bundle.containsKey(SKIP_TO)) "" else bundle.getString(SKIP_TO)!!

    fun negative(): UserInput {
        bundle.putString(BUTTON, "negative")
        return this
    }

    fun positive(): UserInput {
        bundle.putString(BUTTON, "positive")
        return this
    }

    fun skipTo(screenTag: String): UserInput {
        bundle.putString(SKIP_TO, screenTag)
        return this
    }

    fun put(key: String, value: String) : UserInput {
        bundle.putString(key, value)
        return this
    }

    companion object {
        private const val BUTTON = "button"
        private const val SKIP_TO = "skip_to"
    }
}
