/*
 * Static setters write analytics, user preferences and a translator into a BaseChallengeFragment's
 * fields, while the instance method injectMembers always throws UnsupportedOperationException.
 */
package com.zenrania.changers.view.challenge;

import com.zenrania.changers.data.local.prefs.UserPreferences;
import com.zenrania.commonclient.analytics.BaseAnalytics;
import com.zenrania.commonclient.network.Translator;

import dagger.MembersInjector;

public final class ChallengeMembersInjector implements MembersInjector<BaseChallengeFragment> {
  public static void injectSettings(BaseChallengeFragment instance, BaseAnalytics settings) {
    // The parameter names differ from the fields they fill: settings goes to analytics, repository
    // to prefs and resources to translation.
    instance.analytics = settings;
  }

  public static void injectRepository(BaseChallengeFragment instance, UserPreferences repository) {
    instance.prefs = repository;
  }

  public static void injectResources(BaseChallengeFragment instance, Translator resources) {
    instance.translation = resources;
  }

  public void injectMembers(BaseChallengeFragment instance) { throw new UnsupportedOperationException(); }
}
