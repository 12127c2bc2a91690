package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectableCommunityFragment as
 * CommunityBaseFragment.
 */
public interface CommunityFragmentInjector {

    void injectCommunityFragment(CommunityBaseFragment communityBaseFragment);
}
