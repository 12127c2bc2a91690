package com.zenrania.commonclient.view.shared;

/** Injects the members of a {@link RefreshableView}. */
public interface RefreshableViewInjector {
  /**
   * Called once per view, from RefreshableViewBase.inject during construction.
   */
  void inject(RefreshableView input);
}
