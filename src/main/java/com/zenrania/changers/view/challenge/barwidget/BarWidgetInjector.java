/*
 * Component contract that fills the injected members of a CurrentChallengeFragment.
 */
package com.zenrania.changers.view.challenge.barwidget;

public interface BarWidgetInjector {
  void inject(CurrentChallengeFragment fragment);


}
