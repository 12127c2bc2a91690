package com.zenrania.changers.view.challenge.barwidget;

import com.zenrania.commonclient.network.Translator;

public final class BarWidgetMembersInjector implements e.b_2<ChallengeSeparatorView> {
  /**
   * Assigns the field directly, replacing any earlier value; commonClient is not checked for null.
   */
  public static void injectCommonClient(ChallengeSeparatorView instance,
      Translator commonClient) {
    instance.commonClient = commonClient;
  }
}
