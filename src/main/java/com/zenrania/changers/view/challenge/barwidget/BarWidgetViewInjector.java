/*
 * Component contract that fills the injected members of a ChallengeSeparatorView.
 */
package com.zenrania.changers.view.challenge.barwidget;

public interface BarWidgetViewInjector {
  void inject(ChallengeSeparatorView view);


}
