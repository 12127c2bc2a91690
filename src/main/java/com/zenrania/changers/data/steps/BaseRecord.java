/*
 * Empty concrete base class with no fields or behavior of its own.
 */
package com.zenrania.changers.data.steps;

public class BaseRecord {
}
