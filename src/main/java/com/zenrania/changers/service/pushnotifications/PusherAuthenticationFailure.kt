/*
 * Exception carrying a Pusher channel authentication status code as its message, with the cause.
 */
package com.zenrania.changers.service.pushnotifications

class PusherAuthenticationFailure(message: String?, innerException: Exception?) : Exception(message, innerException)
