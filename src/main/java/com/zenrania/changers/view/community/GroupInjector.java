package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectableCommunityDialog as
 * CommunityFragment.
 */
public interface GroupInjector {

    void injectGroup(CommunityFragment communityFragment);
}
