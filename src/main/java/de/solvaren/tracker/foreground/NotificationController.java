/*
 * Contract with show, taking a Notification, and an argument-free cancel.
 */
package de.solvaren.tracker.foreground;

import android.app.Notification;

public interface NotificationController {

    void show(Notification notification);

    void cancel();
}
