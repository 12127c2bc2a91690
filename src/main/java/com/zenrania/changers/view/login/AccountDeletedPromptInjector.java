/*
 * Contract through which a component injects an AccountDeletedPromptActivity instance.
 */
package com.zenrania.changers.view.login;

public interface AccountDeletedPromptInjector {
  void injectAccountDeletedPrompt(AccountDeletedPromptActivity unsafeCastedActivity);
}
