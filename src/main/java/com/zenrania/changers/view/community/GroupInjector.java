package com.zenrania.changers.view.community;

/**
 * The object returned by w1() is cast to this to inject InjectableCommunityDialog as
 * CommunityFragment.
 */
public interface GroupInjector {

    void injectGroup(CommunityFragment communityFragment);
}
