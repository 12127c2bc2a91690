/*
 * injectMembers casts the activity's component to this type, then injects one
 * GoogleFitPromptActivity.
 */
package com.zenrania.changers.view.stepcounter;

public interface GoogleFitPromptActivityInjector {
  void inject(GoogleFitPromptActivity arg0);
}
