/*
 * Contract through which a component injects a RegisterFragment, used by BaseChangeEmailFragment.
 */
package com.zenrania.changers.view.login;

public interface ChangeEmailFragmentInjector {
  void injectChangeEmailFragment(RegisterFragment unsafeCastedFragment);
}
