/*
 * Contract through which a component injects a ResetPasswordActivity, called by
 * BaseResetPasswordActivity.
 */
package com.zenrania.changers.view.login;

public interface ResetPasswordActivityInjector {
  void injectResetPasswordActivity(ResetPasswordActivity unsafeCastedActivity);
}
