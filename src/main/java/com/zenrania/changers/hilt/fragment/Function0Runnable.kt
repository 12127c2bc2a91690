/*
 * Wraps a Kotlin lambda so it can be used as a Runnable.
 */
package com.zenrania.changers.hilt.fragment

internal class Function0Runnable(private val action: () -> Unit) : Runnable {

    override fun run() {
        action()
    }
}
