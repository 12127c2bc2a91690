/*
 * Holds unread and unseen notification counts under an id.
 */
package com.zenrania.changers.domain.model.notification;

import com.zenrania.changers.common.Identifiable;

public final class NotificationStats implements Identifiable {

    private long id;

    private int unread;

    private int unseen;

    public final int getUnread() {
        return this.unread;
    }

    @Override
    public Long getId() {
        return id;
    }

    public final int getUnseen() {
        return this.unseen;
    }

    /**
     * Compares only the two counts and ignores id, so stats with different ids but equal counts
     * are equal, matching hashCode.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof NotificationStats) {
                NotificationStats stats = (NotificationStats)o;
                if (this.unread == stats.unread && this.unseen == stats.unseen) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // With unread 3 and unseen 5 this gives 3*31+5 = 98.
        return this.unread * 31 + this.unseen;
    }

    public String toString() {
        return "NotificationStats(unread=" + this.unread + ", unseen=" + this.unseen + ")";
    }
}
