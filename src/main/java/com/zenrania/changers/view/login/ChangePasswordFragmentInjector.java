/*
 * Contract through which a component injects a LoginFragment, used by BaseChangePasswordFragment.
 */
package com.zenrania.changers.view.login;

public interface ChangePasswordFragmentInjector {
  void injectChangePasswordFragment(LoginFragment unsafeCastedFragment);
}
