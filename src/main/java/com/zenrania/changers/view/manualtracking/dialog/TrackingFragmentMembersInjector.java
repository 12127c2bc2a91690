/*
 * Sets ManualTrackingDialog's translation field directly. The instance injectMembers throws, so
 * injection goes through injectTranslation.
 */
package com.zenrania.changers.view.manualtracking.dialog;

import com.zenrania.commonclient.network.Translator;

public final class TrackingFragmentMembersInjector implements dagger.MembersInjector<ManualTrackingDialog> {
  public static void injectTranslation(ManualTrackingDialog instance, Translator translation) {
    instance.translation = translation;
  }

  public void injectMembers(ManualTrackingDialog instance) { throw new UnsupportedOperationException(); }
}
