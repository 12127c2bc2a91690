package com.zenrania.changers.view.undefinedjourneys;

/**
 * The dialog's component is cast to this type, then it injects one DefineJourneysDialog.
 */
public interface UndefinedJourneyManualFragmentInjector {
  void inject(DefineJourneysDialog arg0);
}
