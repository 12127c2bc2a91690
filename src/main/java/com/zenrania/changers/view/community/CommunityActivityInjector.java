package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectableCommunityActivity as
 * CommunityActivity.
 */
public interface CommunityActivityInjector {

    void injectCommunityActivity(CommunityActivity communityActivity);
}
