package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectableNotificationFragment as
 * CommunityNotificationsFragment.
 */
public interface ChildViewInjector {

    void injectChildView(CommunityNotificationsFragment communityNotificationsFragment);
}
