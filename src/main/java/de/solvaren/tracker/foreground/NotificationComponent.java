/*
 * Exposes one accessor that returns the NotificationController to use.
 */
package de.solvaren.tracker.foreground;

public interface NotificationComponent {
    NotificationController notificationController();
}
