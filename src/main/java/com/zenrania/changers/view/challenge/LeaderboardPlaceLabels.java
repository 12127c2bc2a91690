/*
 * A public entry point delegates to a private resolver. The resolver tests the place against 1, 2
 * and 3 in turn and asks the Translator for the matching string. Any other value, including null,
 * gives null.
 */
package com.zenrania.changers.view.challenge;

import com.zenrania.changers.allianz.R;
import com.zenrania.commonclient.network.Translator;

/**
 * Resolves the translated labels of the first three leaderboard places.
 */
public final class LeaderboardPlaceLabels {
  public static final String getPlaceLabel(Translator translator, Integer place) {
    return resolvePlaceLabel(translator,place);
  }

  private static final String resolvePlaceLabel(Translator translator, Integer place) {
    // Each test checks null first, so unboxing never throws. For example, 2 passes this test,
    // fails the next one and returns the second-place label, while 4 falls through all three tests
    // and gives null.
    if (place == null || place != 1) {
      if (place == null || place != 2) {
        if (place == null || place != 3) {
          return null;
        } else {
          return translator.formatSingle(R.string.leaderboard_3rd_place);
        }
      } else {
        return translator.formatSingle(R.string.leaderboard_2nd_place);
      }
    } else {
      return translator.formatSingle(R.string.leaderboard_1st_place);
    }
  }
}
