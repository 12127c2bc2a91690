package com.zenrania.changers.view.community;

/**
 * The object returned by generatedComponent() is cast to this to inject InjectableEditPostActivity as
 * EditPostActivity.
 */
public interface EditPostInjector {

    void injectEditPost(EditPostActivity editPostActivity);
}
