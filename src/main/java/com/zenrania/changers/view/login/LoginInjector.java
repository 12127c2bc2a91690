/*
 * Contract through which a component injects a LoginActivity, called once by BaseLoginActivity.
 */
package com.zenrania.changers.view.login;

public interface LoginInjector {
  void injectLogin(LoginActivity unsafeCastedActivity);
}
