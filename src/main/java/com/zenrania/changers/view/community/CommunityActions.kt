package com.zenrania.changers.view.community

/**
 * What a screen hosting the community overlays (notifications) is told. The defaults do nothing;
 * a host adds its own handling on top of them. The overlay's own buttons reach the host as a
 * CommunityBaseFragment.Listener: its close button closes the notifications.
 */
interface CommunityActions {
    interface Listener : CommunityBaseFragment.Listener {
        fun openNotifications()

        fun onNotificationsClosed() {}

        override fun onCloseClicked() = onNotificationsClosed()

        fun onNotificationCountChanged(newCount: Int) {}

        /** Something shown on the screen changed on the server. */
        fun onContentInvalidated() {}
    }
}
