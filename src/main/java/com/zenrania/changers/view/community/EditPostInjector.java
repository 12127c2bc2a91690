package com.zenrania.changers.view.community;

/**
 * The object returned by w1() is cast to this to inject InjectableEditPostActivity as
 * EditPostActivity.
 */
public interface EditPostInjector {

    void injectEditPost(EditPostActivity editPostActivity);
}
