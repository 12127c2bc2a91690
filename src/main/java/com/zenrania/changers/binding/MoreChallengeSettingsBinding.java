/*
 * Resolves ten child views of a LinearLayout-rooted layout by id and exposes them, together with
 * the root, through public final fields. The static bind method does the lookups in a fixed order
 * and records each id before it searches. The first failed lookup is then reported by resource
 * name in a NullPointerException. Besides root, the container field is set to the same view, so
 * both refer to one LinearLayout.
 */
package com.zenrania.changers.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableView;

public final class MoreChallengeSettingsBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so bind must receive a LinearLayout root, and getRoot returns it
   * without any further cast.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout teamsLayout;

  @NonNull
  public final StyleableView teamsDivider;

  /**
   * Not found by id: bind fills it by casting rootView, so it is the same object as root.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final StyleableTextView myTeamsOption;

  @NonNull
  public final ImageView myTeamsPicture;

  @NonNull
  public final StyleableTextView previousResults;

  @NonNull
  public final StyleableView previousResultsDivider;

  @NonNull
  public final StyleableTextView challengeSettingsTitle;

  @NonNull
  public final StyleableView challengeSettingsDividerBottom;

  @NonNull
  public final StyleableView challengeSettingsDividerTop;

  @NonNull
  public final StyleableTextView unitsOption;

  private MoreChallengeSettingsBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout teamsLayout, @NonNull StyleableView teamsDivider,
      @NonNull LinearLayout container, @NonNull StyleableTextView myTeamsOption,
      @NonNull ImageView myTeamsPicture, @NonNull StyleableTextView previousResults,
      @NonNull StyleableView previousResultsDivider,
      @NonNull StyleableTextView challengeSettingsTitle,
      @NonNull StyleableView challengeSettingsDividerBottom,
      @NonNull StyleableView challengeSettingsDividerTop, @NonNull StyleableTextView unitsOption) {
    this.root = root;
    this.teamsLayout = teamsLayout;
    this.teamsDivider = teamsDivider;
    this.container = container;
    this.myTeamsOption = myTeamsOption;
    this.myTeamsPicture = myTeamsPicture;
    this.previousResults = previousResults;
    this.previousResultsDivider = previousResultsDivider;
    this.challengeSettingsTitle = challengeSettingsTitle;
    this.challengeSettingsDividerBottom = challengeSettingsDividerBottom;
    this.challengeSettingsDividerTop = challengeSettingsDividerTop;
    this.unitsOption = unitsOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static MoreChallengeSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentMore_challengeSettingsTeams;
      LinearLayout teamsLayout = rootView.findViewById(R.id.fragmentMore_challengeSettingsTeams);
      if (teamsLayout == null) {
        break missingId;
      }

      id = R.id.fragmentMore_challengeSettingsTeamsDivider;
      StyleableView teamsDivider = rootView.findViewById(R.id.fragmentMore_challengeSettingsTeamsDivider);
      if (teamsDivider == null) {
        break missingId;
      }

      // This cast runs after only the two teams lookups, so a root that is not a LinearLayout
      // fails here with a ClassCastException. A missing view among the later eight ids is then
      // never reported. For example, passing a FrameLayout root whose children all exist still
      // throws at this line.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.fragmentMore_myTeamsOption;
      StyleableTextView myTeamsOption = rootView.findViewById(R.id.fragmentMore_myTeamsOption);
      if (myTeamsOption == null) {
        break missingId;
      }

      id = R.id.fragmentMore_myTeamsPicture;
      ImageView myTeamsPicture = rootView.findViewById(R.id.fragmentMore_myTeamsPicture);
      if (myTeamsPicture == null) {
        break missingId;
      }

      id = R.id.fragmentMore_previousResults;
      StyleableTextView previousResults = rootView.findViewById(R.id.fragmentMore_previousResults);
      if (previousResults == null) {
        break missingId;
      }

      id = R.id.fragmentMore_previousResultsDivider;
      StyleableView previousResultsDivider = rootView.findViewById(R.id.fragmentMore_previousResultsDivider);
      if (previousResultsDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_title_challengeSettings;
      StyleableTextView challengeSettingsTitle = rootView.findViewById(R.id.fragmentMore_title_challengeSettings);
      if (challengeSettingsTitle == null) {
        break missingId;
      }

      // The bottom divider is looked up before the top one. This order only decides which id is
      // named when several are missing: if both dividers are absent, the message names
      // fragmentMore_title_challengeSettingsDividerBottom.
      id = R.id.fragmentMore_title_challengeSettingsDividerBottom;
      StyleableView challengeSettingsDividerBottom = rootView.findViewById(R.id.fragmentMore_title_challengeSettingsDividerBottom);
      if (challengeSettingsDividerBottom == null) {
        break missingId;
      }

      id = R.id.fragmentMore_title_challengeSettingsDividerTop;
      StyleableView challengeSettingsDividerTop = rootView.findViewById(R.id.fragmentMore_title_challengeSettingsDividerTop);
      if (challengeSettingsDividerTop == null) {
        break missingId;
      }

      id = R.id.fragmentMore_unitsOption;
      StyleableTextView unitsOption = rootView.findViewById(R.id.fragmentMore_unitsOption);
      if (unitsOption == null) {
        break missingId;
      }

      // rootView is cast again here for root. This cannot fail, because the earlier cast already
      // succeeded on the same object.
      return new MoreChallengeSettingsBinding((LinearLayout) rootView, teamsLayout, teamsDivider,
          container, myTeamsOption, myTeamsPicture, previousResults, previousResultsDivider,
          challengeSettingsTitle, challengeSettingsDividerBottom, challengeSettingsDividerTop,
          unitsOption);
    }
    // Reached only through a break out of the block. id still holds the failing lookup, and
    // getResourceName gives its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
