/*
 * Four logging levels, ordered from VERBOSE up to ERROR.
 */
package com.zenrania.commonclient.messages;

/**
 * Logging levels.
 */
public enum LogLevel
{
    VERBOSE,
    INFO,
    WARN,
    ERROR
}
