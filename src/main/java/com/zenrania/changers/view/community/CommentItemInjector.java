package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectableChallengeDialog as
 * PostDetailsFragment.
 */
public interface CommentItemInjector {

    void injectCommentItem(PostDetailsFragment postDetailsFragment);
}
