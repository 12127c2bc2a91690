package com.zenrania.changers.view.login;

import com.zenrania.commonclient.network.Translator;

public final class FlowActivityMembersInjector implements e.b_2<AuthFragments> {
  /**
   * The field is assigned directly, so translator must not be private in AuthFragments.
   */
  public static void injectClient(AuthFragments instance, Translator translator) {
    instance.translator = translator;
  }
}
