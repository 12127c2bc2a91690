/*
 * Member-injection helper for ChallengeSeparatorView: its static method assigns the given
 * Translator to the view's translation field, while the instance injectMembers always throws
 * UnsupportedOperationException.
 */
package com.zenrania.changers.view.challenge.barwidget;

import com.zenrania.commonclient.network.Translator;

public final class BarWidgetMembersInjector implements dagger.MembersInjector<ChallengeSeparatorView> {
  public static void injectCommonClient(ChallengeSeparatorView instance,
      Translator commonClient) {
    instance.translation = commonClient;
  }

  public void injectMembers(ChallengeSeparatorView instance) { throw new UnsupportedOperationException(); }
}
