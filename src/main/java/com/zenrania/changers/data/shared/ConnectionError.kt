/*
 * Defines an Exception subclass that carries only a message and no cause.
 */
package com.zenrania.changers.data.shared

class ConnectionError(message: String) : Exception(message)
