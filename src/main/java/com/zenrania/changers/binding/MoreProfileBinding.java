/*
 * Binds eight child views of a LinearLayoutCompat-rooted layout by id and keeps them, alongside
 * the root, in public final fields. bind searches for each id in turn and throws a
 * NullPointerException naming the first resource it cannot find. Only when all eight are present
 * does it cast the root and build the binding.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableView;
import com.zenrania.changers.view.shared.AvatarView;

public final class MoreProfileBinding implements ViewBinding {
  /**
   * Set from the cast in bind. getRoot returns it with this type, so callers can use
   * LinearLayoutCompat methods without casting.
   */
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final StyleableView inviteDivider;

  @NonNull
  public final StyleableTextView inviteFriends;

  @NonNull
  public final StyleableTextView organisationDetails;

  @NonNull
  public final StyleableView organisationDetailsDivider;

  @NonNull
  public final StyleableView profileDividerBottom;

  @NonNull
  public final StyleableTextView profileOption;

  @NonNull
  public final StyleableTextView profileTitle;

  /**
   * bind assigns the found view to AvatarView, so a view with this id but of another class raises
   * a ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final AvatarView userPicture;

  /**
   * Private, and called only by bind once all eight views have been found non-null.
   */
  private MoreProfileBinding(@NonNull LinearLayoutCompat root, @NonNull StyleableView inviteDivider,
      @NonNull StyleableTextView inviteFriends, @NonNull StyleableTextView organisationDetails,
      @NonNull StyleableView organisationDetailsDivider,
      @NonNull StyleableView profileDividerBottom, @NonNull StyleableTextView profileOption,
      @NonNull StyleableTextView profileTitle, @NonNull AvatarView userPicture) {
    this.root = root;
    this.inviteDivider = inviteDivider;
    this.inviteFriends = inviteFriends;
    this.organisationDetails = organisationDetails;
    this.organisationDetailsDivider = organisationDetailsDivider;
    this.profileDividerBottom = profileDividerBottom;
    this.profileOption = profileOption;
    this.profileTitle = profileTitle;
    this.userPicture = userPicture;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static MoreProfileBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress. After a break, it names the view that was not found.
    int id;
    missingId: {
      id = R.id.fragmentMore_invite_divider;
      StyleableView inviteDivider = rootView.findViewById(R.id.fragmentMore_invite_divider);
      if (inviteDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_invite_friends;
      StyleableTextView inviteFriends = rootView.findViewById(R.id.fragmentMore_invite_friends);
      if (inviteFriends == null) {
        break missingId;
      }

      id = R.id.fragmentMore_organisationDetails;
      StyleableTextView organisationDetails = rootView.findViewById(R.id.fragmentMore_organisationDetails);
      if (organisationDetails == null) {
        break missingId;
      }

      id = R.id.fragmentMore_organisationDetailsDivider;
      StyleableView organisationDetailsDivider = rootView.findViewById(R.id.fragmentMore_organisationDetailsDivider);
      if (organisationDetailsDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_profileDividerBottom;
      StyleableView profileDividerBottom = rootView.findViewById(R.id.fragmentMore_profileDividerBottom);
      if (profileDividerBottom == null) {
        break missingId;
      }

      id = R.id.fragmentMore_profileOption;
      StyleableTextView profileOption = rootView.findViewById(R.id.fragmentMore_profileOption);
      if (profileOption == null) {
        break missingId;
      }

      id = R.id.fragmentMore_title_profile;
      StyleableTextView profileTitle = rootView.findViewById(R.id.fragmentMore_title_profile);
      if (profileTitle == null) {
        break missingId;
      }

      id = R.id.fragmentMore_userPicture;
      AvatarView userPicture = rootView.findViewById(R.id.fragmentMore_userPicture);
      if (userPicture == null) {
        break missingId;
      }

      // The cast to LinearLayoutCompat comes after all lookups, so a missing child is reported
      // before a wrong root type. If every view is present but the root is a plain LinearLayout, a
      // ClassCastException is thrown here.
      return new MoreProfileBinding((LinearLayoutCompat) rootView, inviteDivider, inviteFriends,
          organisationDetails, organisationDetailsDivider, profileDividerBottom, profileOption,
          profileTitle, userPicture);
    }
    // When the avatar is absent, for example, id holds fragmentMore_userPicture and the message
    // ends in id/fragmentMore_userPicture.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
