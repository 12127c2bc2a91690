package com.zenrania.changers.view.community;

/**
 * The object returned by w1() is cast to this to inject InjectableNotificationFragment as
 * CommunityNotificationsFragment.
 */
public interface ChildViewInjector {

    void injectChildView(CommunityNotificationsFragment communityNotificationsFragment);
}
