package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectableChallengeActivity as
 * NewPostFragment.
 */
public interface ItemDetailInjector {

    void injectItemDetail(NewPostFragment newPostFragment);
}
