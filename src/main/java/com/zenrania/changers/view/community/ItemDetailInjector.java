package com.zenrania.changers.view.community;

/**
 * The object returned by w1() is cast to this to inject InjectableChallengeActivity as
 * NewPostFragment.
 */
public interface ItemDetailInjector {

    void injectItemDetail(NewPostFragment newPostFragment);
}
