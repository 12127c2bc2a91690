/*
 * Contract through which a component injects a LoggedOutPromptActivity, called by
 * BaseLoggedOutPromptActivity.
 */
package com.zenrania.changers.view.login;

public interface LoggedOutPromptInjector {
  void injectLoggedOutPrompt(LoggedOutPromptActivity unsafeCastedActivity);
}
