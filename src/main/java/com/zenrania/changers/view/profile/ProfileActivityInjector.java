package com.zenrania.changers.view.profile;

/**
 * Hilt_ProfileActivity casts its component to this type.
 */
public interface ProfileActivityInjector {
  void inject(ProfileActivity profileActivity);
}
