package com.zenrania.changers.view.community

/**
 * What a screen hosting the community overlays (notifications) is told. The defaults do nothing;
 * a host adds its own handling on top of them.
 */
interface CommunityActions {
    interface Listener {
        fun openNotifications()

        fun onNotificationsClosed() {}

        fun onNotificationCountChanged(newCount: Int) {}

        /** Something shown on the screen changed on the server. */
        fun onContentInvalidated() {}
    }
}
