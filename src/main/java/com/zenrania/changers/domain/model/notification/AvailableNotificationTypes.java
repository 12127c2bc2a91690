/*
 * An empty final class with no fields or methods beyond the default constructor.
 */
package com.zenrania.changers.domain.model.notification;

public final class AvailableNotificationTypes {
}
