package com.zenrania.changers.view.profile;

/**
 * Hilt_EditEmailActivity casts its component to this type.
 */
public interface EditEmailActivityInjector {
  void inject(EditEmailActivity editEmailActivity);
}
