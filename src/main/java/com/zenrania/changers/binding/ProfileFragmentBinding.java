/*
 * Binds the profile screen's view tree, rooted at a ScrollView, to typed fields so callers reach
 * its text views, edit fields, check boxes, progress bars and buttons directly. inflate builds the
 * tree from R.layout.profile_fragment and hands it to bind, and bind can also be called on a tree
 * inflated elsewhere. bind resolves every field by R.id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. Otherwise it passes all views to the
 * private constructor, and since every field is final, an instance never changes after that.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableCheckBox;
import com.zenrania.changers.view.customviews.StyleableEditText;
import com.zenrania.changers.view.customviews.StyleableTextInputLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableView;
import com.zenrania.changers.view.shared.AvatarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A view binding class for the layout 'profile_fragment.xml'.
 *
 * Includes all the id-based view references.
 */
public final class ProfileFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ScrollView, a narrower
   * return type than the ViewBinding interface declares.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final StyleableTextView profileFragmentAboutMeHeader;

  /**
   * Declared as the library TextInputLayout, not StyleableTextInputLayout like emailLayout,
   * firstNameLayout and lastNameLayout; the declared type decides which class the view found under
   * this id must be.
   */
  @NonNull
  public final TextInputLayout profileFragmentAboutMeLayout;

  @NonNull
  public final StyleableEditText profileFragmentAboutMeText;

  @NonNull
  public final ImageView profileFragmentBackgroundImage;

  @NonNull
  public final StyleableTextView profileFragmentChangeEmail;

  /**
   * Field names do not always follow the ids. This one is bound from
   * profileFragment_changeEmailDivider, and the same holds for emailLayout, firstNameLayout,
   * lastNameLayout, guidelineMarginLeft, guidelineV50, logoutDivider, the three more* fields and
   * passwordDivider. Renaming a field leaves the lookup in bind unchanged.
   */
  @NonNull
  public final StyleableView changeEmailDivider;

  @NonNull
  public final StyleableTextView profileFragmentChangePassword;

  @NonNull
  public final StyleableTextView profileFragmentDeleteAccount;

  /**
   * Both edit buttons are Material FloatingActionButton instances, not Styleable types, so the
   * layout must use that class or a subclass for these ids.
   */
  @NonNull
  public final FloatingActionButton profileFragmentEditBackgroundImage;

  @NonNull
  public final FloatingActionButton profileFragmentEditUserPicture;

  @NonNull
  public final StyleableEditText profileFragmentEmail;

  @NonNull
  public final StyleableTextInputLayout emailLayout;

  @NonNull
  public final StyleableEditText profileFragmentFirstName;

  @NonNull
  public final StyleableTextInputLayout firstNameLayout;

  /**
   * The two guidelines are found and required like any other child, so removing either from the
   * layout makes bind throw.
   */
  @NonNull
  public final Guideline guidelineMarginLeft;

  @NonNull
  public final Guideline guidelineV50;

  @NonNull
  public final StyleableEditText profileFragmentLastName;

  @NonNull
  public final StyleableTextInputLayout lastNameLayout;

  /**
   * A ConstraintLayout found by id under the ScrollView; it is a separate view from root, which is
   * what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout profileFragmentLayout;

  @NonNull
  public final StyleableTextView profileFragmentLogout;

  @NonNull
  public final StyleableView logoutDivider;

  @NonNull
  public final StyleableView moreBackground;

  @NonNull
  public final StyleableView moreDividerBottom;

  @NonNull
  public final StyleableView moreDividerTop;

  @NonNull
  public final StyleableTextView profileFragmentMoreSection;

  @NonNull
  public final StyleableTextView profileFragmentOrganizationDetails;

  @NonNull
  public final StyleableView passwordDivider;

  @NonNull
  public final StyleableButton profileFragmentPreviewLink;

  @NonNull
  public final StyleableView profileFragmentPrivacyBackground;

  @NonNull
  public final StyleableView profileFragmentPrivacyDividerBottom;

  @NonNull
  public final StyleableView profileFragmentPrivacyDividerTop;

  @NonNull
  public final StyleableTextView profileFragmentPrivacySection;

  @NonNull
  public final StyleableCheckBox profileFragmentProfileCheckBox;

  /**
   * The two ProgressBar fields use the platform class, so any ProgressBar subclass carrying the id
   * satisfies the lookup.
   */
  @NonNull
  public final ProgressBar profileFragmentProfileProgress;

  @NonNull
  public final StyleableTextView profileFragmentProfileSection;

  @NonNull
  public final StyleableTextView profileFragmentProfileText;

  @NonNull
  public final AvatarView profileFragmentUserPicture;

  @NonNull
  public final StyleableCheckBox profileFragmentVisibilityCheckBox;

  @NonNull
  public final ProgressBar profileFragmentVisibilityProgress;

  @NonNull
  public final StyleableTextView profileFragmentVisibilitySection;

  @NonNull
  public final StyleableTextView profileFragmentVisibilityText;

  /**
   * Parameter order must match the argument order in bind's return statement. Because many
   * parameters share a type, such as StyleableTextView or StyleableView, swapping two of them
   * still compiles but stores a view in the wrong field.
   */
  private ProfileFragmentBinding(@NonNull ScrollView root,
      @NonNull StyleableTextView profileFragmentAboutMeHeader, @NonNull TextInputLayout profileFragmentAboutMeLayout,
      @NonNull StyleableEditText profileFragmentAboutMeText, @NonNull ImageView profileFragmentBackgroundImage,
      @NonNull StyleableTextView profileFragmentChangeEmail, @NonNull StyleableView changeEmailDivider,
      @NonNull StyleableTextView profileFragmentChangePassword, @NonNull StyleableTextView profileFragmentDeleteAccount,
      @NonNull FloatingActionButton profileFragmentEditBackgroundImage,
      @NonNull FloatingActionButton profileFragmentEditUserPicture, @NonNull StyleableEditText profileFragmentEmail,
      @NonNull StyleableTextInputLayout emailLayout, @NonNull StyleableEditText profileFragmentFirstName,
      @NonNull StyleableTextInputLayout firstNameLayout, @NonNull Guideline guidelineMarginLeft,
      @NonNull Guideline guidelineV50, @NonNull StyleableEditText profileFragmentLastName,
      @NonNull StyleableTextInputLayout lastNameLayout, @NonNull ConstraintLayout profileFragmentLayout,
      @NonNull StyleableTextView profileFragmentLogout, @NonNull StyleableView logoutDivider,
      @NonNull StyleableView moreBackground, @NonNull StyleableView moreDividerBottom,
      @NonNull StyleableView moreDividerTop,
      @NonNull StyleableTextView profileFragmentMoreSection, @NonNull StyleableTextView profileFragmentOrganizationDetails,
      @NonNull StyleableView passwordDivider, @NonNull StyleableButton profileFragmentPreviewLink,
      @NonNull StyleableView profileFragmentPrivacyBackground, @NonNull StyleableView profileFragmentPrivacyDividerBottom,
      @NonNull StyleableView profileFragmentPrivacyDividerTop,
      @NonNull StyleableTextView profileFragmentPrivacySection, @NonNull StyleableCheckBox profileFragmentProfileCheckBox,
      @NonNull ProgressBar profileFragmentProfileProgress, 
      @NonNull StyleableTextView profileFragmentProfileSection, @NonNull StyleableTextView profileFragmentProfileText,
      @NonNull AvatarView profileFragmentUserPicture, @NonNull StyleableCheckBox profileFragmentVisibilityCheckBox,
      @NonNull ProgressBar profileFragmentVisibilityProgress,
      @NonNull StyleableTextView profileFragmentVisibilitySection, @NonNull StyleableTextView profileFragmentVisibilityText) {
    // Each argument is stored as given, with no null checks here, because bind calls the
    // constructor only after every lookup has succeeded.
    this.root = root;
    this.profileFragmentAboutMeHeader = profileFragmentAboutMeHeader;
    this.profileFragmentAboutMeLayout = profileFragmentAboutMeLayout;
    this.profileFragmentAboutMeText = profileFragmentAboutMeText;
    this.profileFragmentBackgroundImage = profileFragmentBackgroundImage;
    this.profileFragmentChangeEmail = profileFragmentChangeEmail;
    this.changeEmailDivider = changeEmailDivider;
    this.profileFragmentChangePassword = profileFragmentChangePassword;
    this.profileFragmentDeleteAccount = profileFragmentDeleteAccount;
    this.profileFragmentEditBackgroundImage = profileFragmentEditBackgroundImage;
    this.profileFragmentEditUserPicture = profileFragmentEditUserPicture;
    this.profileFragmentEmail = profileFragmentEmail;
    this.emailLayout = emailLayout;
    this.profileFragmentFirstName = profileFragmentFirstName;
    this.firstNameLayout = firstNameLayout;
    this.guidelineMarginLeft = guidelineMarginLeft;
    this.guidelineV50 = guidelineV50;
    this.profileFragmentLastName = profileFragmentLastName;
    this.lastNameLayout = lastNameLayout;
    this.profileFragmentLayout = profileFragmentLayout;
    this.profileFragmentLogout = profileFragmentLogout;
    this.logoutDivider = logoutDivider;
    this.moreBackground = moreBackground;
    this.moreDividerBottom = moreDividerBottom;
    this.moreDividerTop = moreDividerTop;
    this.profileFragmentMoreSection = profileFragmentMoreSection;
    this.profileFragmentOrganizationDetails = profileFragmentOrganizationDetails;
    this.passwordDivider = passwordDivider;
    this.profileFragmentPreviewLink = profileFragmentPreviewLink;
    this.profileFragmentPrivacyBackground = profileFragmentPrivacyBackground;
    this.profileFragmentPrivacyDividerBottom = profileFragmentPrivacyDividerBottom;
    this.profileFragmentPrivacyDividerTop = profileFragmentPrivacyDividerTop;
    this.profileFragmentPrivacySection = profileFragmentPrivacySection;
    this.profileFragmentProfileCheckBox = profileFragmentProfileCheckBox;
    this.profileFragmentProfileProgress = profileFragmentProfileProgress;
    this.profileFragmentProfileSection = profileFragmentProfileSection;
    this.profileFragmentProfileText = profileFragmentProfileText;
    this.profileFragmentUserPicture = profileFragmentUserPicture;
    this.profileFragmentVisibilityCheckBox = profileFragmentVisibilityCheckBox;
    this.profileFragmentVisibilityProgress = profileFragmentVisibilityProgress;
    this.profileFragmentVisibilitySection = profileFragmentVisibilitySection;
    this.profileFragmentVisibilityText = profileFragmentVisibilityText;
  }

  /**
   * Returns the same ScrollView on each call, the one that was passed to bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  /**
   * attachToParent must be false when parent is null, since the true branch calls parent.addView.
   */
  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets the inflater use parent to build layout parameters for the new
    // root, while returning that root itself. With true, the inflater would return parent, and
    // bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.profile_fragment, parent, false);
    if (attachToParent) {
      // Attaching after inflation places the view in parent just as attachToRoot true would, but
      // keeps root pointing at the new ScrollView.
      parent.addView(root);
    }
    // bind runs after attaching, so if an id is missing it throws with the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all the ids, because findViewById checks rootView itself
   * and its descendants. Lookups run in the fixed order below, and only the first missing id is
   * reported. For example, if both profileFragment_email and profileFragment_logout are absent,
   * the message names profileFragment_email because it is checked earlier.
   */
  @NonNull
  public static ProfileFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and tells the error
    // path which lookup failed.
    int id;
    missingId: {
      id = R.id.profileFragment_aboutMeHeader;
      // findViewById takes its return type from the variable, so a view with this id that is not a
      // StyleableTextView makes this line throw ClassCastException before the null check.
      StyleableTextView profileFragmentAboutMeHeader = rootView.findViewById(id);
      if (profileFragmentAboutMeHeader == null) {
        break missingId;
      }

      // Every lookup sets id first, then finds the view, then breaks on null; setting id before
      // the lookup is what makes the error message name this view.
      id = R.id.profileFragment_aboutMeLayout;
      TextInputLayout profileFragmentAboutMeLayout = rootView.findViewById(id);
      if (profileFragmentAboutMeLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_aboutMeText;
      StyleableEditText profileFragmentAboutMeText = rootView.findViewById(id);
      if (profileFragmentAboutMeText == null) {
        break missingId;
      }

      id = R.id.profileFragment_backgroundImage;
      ImageView profileFragmentBackgroundImage = rootView.findViewById(id);
      if (profileFragmentBackgroundImage == null) {
        break missingId;
      }

      id = R.id.profileFragment_changeEmail;
      StyleableTextView profileFragmentChangeEmail = rootView.findViewById(id);
      if (profileFragmentChangeEmail == null) {
        break missingId;
      }

      id = R.id.profileFragment_changeEmailDivider;
      StyleableView changeEmailDivider = rootView.findViewById(id);
      if (changeEmailDivider == null) {
        break missingId;
      }

      id = R.id.profileFragment_changePassword;
      StyleableTextView profileFragmentChangePassword = rootView.findViewById(id);
      if (profileFragmentChangePassword == null) {
        break missingId;
      }

      id = R.id.profileFragment_deleteAccount;
      StyleableTextView profileFragmentDeleteAccount = rootView.findViewById(id);
      if (profileFragmentDeleteAccount == null) {
        break missingId;
      }

      id = R.id.profileFragment_editBackgroundImage;
      FloatingActionButton profileFragmentEditBackgroundImage = rootView.findViewById(id);
      if (profileFragmentEditBackgroundImage == null) {
        break missingId;
      }

      id = R.id.profileFragment_editUserPicture;
      FloatingActionButton profileFragmentEditUserPicture = rootView.findViewById(id);
      if (profileFragmentEditUserPicture == null) {
        break missingId;
      }

      id = R.id.profileFragment_email;
      StyleableEditText profileFragmentEmail = rootView.findViewById(id);
      if (profileFragmentEmail == null) {
        break missingId;
      }

      id = R.id.profileFragment_emailLayout;
      StyleableTextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_firstName;
      StyleableEditText profileFragmentFirstName = rootView.findViewById(id);
      if (profileFragmentFirstName == null) {
        break missingId;
      }

      id = R.id.profileFragment_firstNameLayout;
      StyleableTextInputLayout firstNameLayout = rootView.findViewById(id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_guideline_marginLeft;
      Guideline guidelineMarginLeft = rootView.findViewById(id);
      if (guidelineMarginLeft == null) {
        break missingId;
      }

      id = R.id.profileFragment_guideline_v50;
      Guideline guidelineV50 = rootView.findViewById(id);
      if (guidelineV50 == null) {
        break missingId;
      }

      id = R.id.profileFragment_lastName;
      StyleableEditText profileFragmentLastName = rootView.findViewById(id);
      if (profileFragmentLastName == null) {
        break missingId;
      }

      id = R.id.profileFragment_lastNameLayout;
      StyleableTextInputLayout lastNameLayout = rootView.findViewById(id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_layout;
      // Looked up by id like the leaf views even though it holds many of them; it only has to sit
      // somewhere under rootView for the lookup to succeed.
      ConstraintLayout profileFragmentLayout = rootView.findViewById(id);
      if (profileFragmentLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_logout;
      StyleableTextView profileFragmentLogout = rootView.findViewById(id);
      if (profileFragmentLogout == null) {
        break missingId;
      }

      id = R.id.profileFragment_logoutDivider;
      StyleableView logoutDivider = rootView.findViewById(id);
      if (logoutDivider == null) {
        break missingId;
      }

      id = R.id.profileFragment_moreBackground;
      StyleableView moreBackground = rootView.findViewById(id);
      if (moreBackground == null) {
        break missingId;
      }

      id = R.id.profileFragment_moreDividerBottom;
      StyleableView moreDividerBottom = rootView.findViewById(id);
      if (moreDividerBottom == null) {
        break missingId;
      }

      id = R.id.profileFragment_moreDividerTop;
      StyleableView moreDividerTop = rootView.findViewById(id);
      if (moreDividerTop == null) {
        break missingId;
      }

      id = R.id.profileFragment_moreSection;
      StyleableTextView profileFragmentMoreSection = rootView.findViewById(id);
      if (profileFragmentMoreSection == null) {
        break missingId;
      }

      id = R.id.profileFragment_organization_details;
      StyleableTextView profileFragmentOrganizationDetails = rootView.findViewById(id);
      if (profileFragmentOrganizationDetails == null) {
        break missingId;
      }

      id = R.id.profileFragment_passwordDivider;
      StyleableView passwordDivider = rootView.findViewById(id);
      if (passwordDivider == null) {
        break missingId;
      }

      id = R.id.profileFragment_previewLink;
      StyleableButton profileFragmentPreviewLink = rootView.findViewById(id);
      if (profileFragmentPreviewLink == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacyBackground;
      StyleableView profileFragmentPrivacyBackground = rootView.findViewById(id);
      if (profileFragmentPrivacyBackground == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacyDividerBottom;
      StyleableView profileFragmentPrivacyDividerBottom = rootView.findViewById(id);
      if (profileFragmentPrivacyDividerBottom == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacyDividerTop;
      StyleableView profileFragmentPrivacyDividerTop = rootView.findViewById(id);
      if (profileFragmentPrivacyDividerTop == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacySection;
      StyleableTextView profileFragmentPrivacySection = rootView.findViewById(id);
      if (profileFragmentPrivacySection == null) {
        break missingId;
      }

      // The profile and visibility groups each bind a check box, a progress bar, a section title
      // and a text view, looked up in that order.
      id = R.id.profileFragment_profileCheckBox;
      StyleableCheckBox profileFragmentProfileCheckBox = rootView.findViewById(id);
      if (profileFragmentProfileCheckBox == null) {
        break missingId;
      }

      id = R.id.profileFragment_profileProgress;
      ProgressBar profileFragmentProfileProgress = rootView.findViewById(id);
      if (profileFragmentProfileProgress == null) {
        break missingId;
      }

      id = R.id.profileFragment_profileSection;
      StyleableTextView profileFragmentProfileSection = rootView.findViewById(id);
      if (profileFragmentProfileSection == null) {
        break missingId;
      }

      id = R.id.profileFragment_profileText;
      StyleableTextView profileFragmentProfileText = rootView.findViewById(id);
      if (profileFragmentProfileText == null) {
        break missingId;
      }

      // The id is profileFragment_user_picture, but the field is profileFragmentUserPicture. Only the R.id name
      // links the two.
      id = R.id.profileFragment_user_picture;
      AvatarView profileFragmentUserPicture = rootView.findViewById(id);
      if (profileFragmentUserPicture == null) {
        break missingId;
      }

      id = R.id.profileFragment_visibilityCheckBox;
      StyleableCheckBox profileFragmentVisibilityCheckBox = rootView.findViewById(id);
      if (profileFragmentVisibilityCheckBox == null) {
        break missingId;
      }

      id = R.id.profileFragment_visibilityProgress;
      ProgressBar profileFragmentVisibilityProgress = rootView.findViewById(id);
      if (profileFragmentVisibilityProgress == null) {
        break missingId;
      }

      id = R.id.profileFragment_visibilitySection;
      StyleableTextView profileFragmentVisibilitySection = rootView.findViewById(id);
      if (profileFragmentVisibilitySection == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor below means every local is non-null, matching the
      // @NonNull fields.
      id = R.id.profileFragment_visibilityText;
      StyleableTextView profileFragmentVisibilityText = rootView.findViewById(id);
      if (profileFragmentVisibilityText == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all children are found. A tree that has every id but a
      // different root type therefore fails with ClassCastException, not the missing-id
      // NullPointerException.
      return new ProfileFragmentBinding((ScrollView) rootView, profileFragmentAboutMeHeader, profileFragmentAboutMeLayout,
          profileFragmentAboutMeText, profileFragmentBackgroundImage, profileFragmentChangeEmail, changeEmailDivider, profileFragmentChangePassword,
          profileFragmentDeleteAccount, profileFragmentEditBackgroundImage, profileFragmentEditUserPicture, profileFragmentEmail, emailLayout, profileFragmentFirstName,
          firstNameLayout, guidelineMarginLeft, guidelineV50, profileFragmentLastName, lastNameLayout, profileFragmentLayout,
          profileFragmentLogout, logoutDivider, moreBackground, moreDividerBottom, moreDividerTop, profileFragmentMoreSection,
          profileFragmentOrganizationDetails, passwordDivider, profileFragmentPreviewLink, profileFragmentPrivacyBackground,
          profileFragmentPrivacyDividerBottom, profileFragmentPrivacyDividerTop, profileFragmentPrivacySection, profileFragmentProfileCheckBox, profileFragmentProfileProgress,
          profileFragmentProfileSection, profileFragmentProfileText, profileFragmentUserPicture, profileFragmentVisibilityCheckBox, profileFragmentVisibilityProgress,
          profileFragmentVisibilitySection, profileFragmentVisibilityText);
    }
    // Turns the integer id into its full resource name, in the form
    // package:id/profileFragment_layout, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers are not forced to catch it; it is thrown when the given tree does not
    // contain every view this binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
