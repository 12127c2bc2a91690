package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectablePostDetailsActivity as
 * PostDetailsActivity.
 */
public interface PostDetailsInjector {

    void injectPostDetails(PostDetailsActivity postDetailsActivity);
}
