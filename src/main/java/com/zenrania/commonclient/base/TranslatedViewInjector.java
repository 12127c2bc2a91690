package com.zenrania.commonclient.base;

/** Injects the members of a {@link TranslatedView}. */
public interface TranslatedViewInjector {
  /**
   * Called at most once per instance, from ViewBase.injectIfNeeded.
   */
  void injectInto(TranslatedView dialogFragment);
}
