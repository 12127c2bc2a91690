/*
 * A static setter stores a Translator in an ActivitiesFilterDialog's translation field, while the
 * instance method injectMembers always throws UnsupportedOperationException.
 */
package com.zenrania.changers.view.activity;

import com.zenrania.commonclient.network.Translator;

import dagger.MembersInjector;

public final class ActivitiesDialogMembersInjector implements MembersInjector<ActivitiesFilterDialog> {
  public static void injectHelper(ActivitiesFilterDialog instance, Translator helper) {
    instance.translation = helper;
  }

  public void injectMembers(ActivitiesFilterDialog instance) { throw new UnsupportedOperationException(); }
}
