/*
 * Sets the translator field of an AuthFragments instance through the static injectClient method,
 * while the instance method injectMembers always throws UnsupportedOperationException.
 */
package com.zenrania.changers.view.login;

import com.zenrania.commonclient.network.Translator;

public final class FlowActivityMembersInjector implements dagger.MembersInjector<AuthFragments> {
  public static void injectClient(AuthFragments instance, Translator translator) {
    instance.translation = translator;
  }

  public void injectMembers(AuthFragments instance) { throw new UnsupportedOperationException(); }
}
