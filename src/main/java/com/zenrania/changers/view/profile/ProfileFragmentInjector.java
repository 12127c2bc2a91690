package com.zenrania.changers.view.profile;

/**
 * Hilt_ProfileFragment casts its component to this type.
 */
public interface ProfileFragmentInjector {
  void inject(ProfileFragment profileFragment);
}
