package com.zenrania.changers.view.undefinedjourneys;

/**
 * The fragment's component is cast to this type, then it injects one UndefinedTutorialFragment.
 */
public interface UndefinedJourneyAuxFragmentInjector {
  void inject(UndefinedTutorialFragment arg0);
}
