/*
 * Contract through which a component injects a BaseLoginFragment, called by
 * BaseResetPasswordFragment.
 */
package com.zenrania.changers.view.login;

public interface ResetPasswordFragmentInjector {
  void injectResetPasswordFragment(BaseLoginFragment unsafeCastedFragment);
}
