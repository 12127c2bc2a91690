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
   * Root of the inflated layout. getRoot returns it, and bind casts the view it is given to this
   * type.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final StyleableTextView aboutMeHeader;

  @NonNull
  public final TextInputLayout aboutMeLayout;

  @NonNull
  public final StyleableEditText aboutMeText;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final StyleableTextView changeEmail;

  @NonNull
  public final StyleableView changeEmailDivider;

  @NonNull
  public final StyleableTextView changePassword;

  @NonNull
  public final StyleableTextView deleteAccount;

  @NonNull
  public final FloatingActionButton editBackgroundImage;

  @NonNull
  public final FloatingActionButton editUserPicture;

  @NonNull
  public final StyleableEditText email;

  @NonNull
  public final StyleableTextInputLayout emailLayout;

  @NonNull
  public final StyleableEditText firstName;

  @NonNull
  public final StyleableTextInputLayout firstNameLayout;

  @NonNull
  public final Guideline guidelineMarginLeft;

  @NonNull
  public final Guideline guidelineV50;

  @NonNull
  public final StyleableEditText lastName;

  @NonNull
  public final StyleableTextInputLayout lastNameLayout;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final StyleableTextView logout;

  @NonNull
  public final StyleableView logoutDivider;

  @NonNull
  public final StyleableView moreBackground;

  @NonNull
  public final StyleableView moreDividerBottom;

  @NonNull
  public final StyleableView moreDividerTop;

  @NonNull
  public final StyleableTextView moreSection;

  @NonNull
  public final StyleableTextView organizationDetails;

  @NonNull
  public final StyleableView passwordDivider;

  @NonNull
  public final StyleableButton previewLink;

  @NonNull
  public final StyleableView privacyBackground;

  @NonNull
  public final StyleableView privacyDividerBottom;

  @NonNull
  public final StyleableView privacyDividerTop;

  @NonNull
  public final StyleableTextView privacySection;

  @NonNull
  public final StyleableCheckBox profileCheckBox;

  @NonNull
  public final ProgressBar profileProgress;

  @NonNull
  public final StyleableTextView profileSection;

  @NonNull
  public final StyleableTextView profileText;

  @NonNull
  public final AvatarView userPicture;

  @NonNull
  public final StyleableCheckBox visibilityCheckBox;

  @NonNull
  public final ProgressBar visibilityProgress;

  @NonNull
  public final StyleableTextView visibilitySection;

  @NonNull
  public final StyleableTextView visibilityText;

  private ProfileFragmentBinding(@NonNull ScrollView root,
      @NonNull StyleableTextView aboutMeHeader, @NonNull TextInputLayout aboutMeLayout,
      @NonNull StyleableEditText aboutMeText, @NonNull ImageView backgroundImage,
      @NonNull StyleableTextView changeEmail, @NonNull StyleableView changeEmailDivider,
      @NonNull StyleableTextView changePassword, @NonNull StyleableTextView deleteAccount,
      @NonNull FloatingActionButton editBackgroundImage,
      @NonNull FloatingActionButton editUserPicture, @NonNull StyleableEditText email,
      @NonNull StyleableTextInputLayout emailLayout, @NonNull StyleableEditText firstName,
      @NonNull StyleableTextInputLayout firstNameLayout, @NonNull Guideline guidelineMarginLeft,
      @NonNull Guideline guidelineV50, @NonNull StyleableEditText lastName,
      @NonNull StyleableTextInputLayout lastNameLayout, @NonNull ConstraintLayout layout,
      @NonNull StyleableTextView logout, @NonNull StyleableView logoutDivider,
      @NonNull StyleableView moreBackground, @NonNull StyleableView moreDividerBottom,
      @NonNull StyleableView moreDividerTop,
      @NonNull StyleableTextView moreSection, @NonNull StyleableTextView organizationDetails,
      @NonNull StyleableView passwordDivider, @NonNull StyleableButton previewLink,
      @NonNull StyleableView privacyBackground, @NonNull StyleableView privacyDividerBottom,
      @NonNull StyleableView privacyDividerTop,
      @NonNull StyleableTextView privacySection, @NonNull StyleableCheckBox profileCheckBox,
      @NonNull ProgressBar profileProgress, 
      @NonNull StyleableTextView profileSection, @NonNull StyleableTextView profileText,
      @NonNull AvatarView userPicture, @NonNull StyleableCheckBox visibilityCheckBox,
      @NonNull ProgressBar visibilityProgress,
      @NonNull StyleableTextView visibilitySection, @NonNull StyleableTextView visibilityText) {
    this.root = root;
    this.aboutMeHeader = aboutMeHeader;
    this.aboutMeLayout = aboutMeLayout;
    this.aboutMeText = aboutMeText;
    this.backgroundImage = backgroundImage;
    this.changeEmail = changeEmail;
    this.changeEmailDivider = changeEmailDivider;
    this.changePassword = changePassword;
    this.deleteAccount = deleteAccount;
    this.editBackgroundImage = editBackgroundImage;
    this.editUserPicture = editUserPicture;
    this.email = email;
    this.emailLayout = emailLayout;
    this.firstName = firstName;
    this.firstNameLayout = firstNameLayout;
    this.guidelineMarginLeft = guidelineMarginLeft;
    this.guidelineV50 = guidelineV50;
    this.lastName = lastName;
    this.lastNameLayout = lastNameLayout;
    this.layout = layout;
    this.logout = logout;
    this.logoutDivider = logoutDivider;
    this.moreBackground = moreBackground;
    this.moreDividerBottom = moreDividerBottom;
    this.moreDividerTop = moreDividerTop;
    this.moreSection = moreSection;
    this.organizationDetails = organizationDetails;
    this.passwordDivider = passwordDivider;
    this.previewLink = previewLink;
    this.privacyBackground = privacyBackground;
    this.privacyDividerBottom = privacyDividerBottom;
    this.privacyDividerTop = privacyDividerTop;
    this.privacySection = privacySection;
    this.profileCheckBox = profileCheckBox;
    this.profileProgress = profileProgress;
    this.profileSection = profileSection;
    this.profileText = profileText;
    this.userPicture = userPicture;
    this.visibilityCheckBox = visibilityCheckBox;
    this.visibilityProgress = visibilityProgress;
    this.visibilitySection = visibilitySection;
    this.visibilityText = visibilityText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  /**
   * Inflates with attachToRoot false and then adds the view by hand. With true, LayoutInflater
   * returns the parent instead of the inflated view, and bind would then cast the parent to
   * ScrollView. Passing the parent still lets the root's layout_ attributes become layout params.
   * A null parent with attachToParent true throws NullPointerException at addView.
   */
  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the inflated root itself, not the parent, so the ScrollView cast in bind holds for
    // this layout.
    return bind(root);
  }

  /**
   * Builds a binding from a view that is already inflated. rootView must be a ScrollView.
   * Otherwise a ClassCastException is thrown at the final constructor call, and only after every
   * child lookup has succeeded. findViewById also matches rootView itself, so a lookup id on the
   * root view would resolve to it.
   */
  @NonNull
  public static ProfileFragmentBinding bind(@NonNull View rootView) {
    // Always holds the last id tried. After a break it names the view that was not found, so the
    // exception can report it.
    int id;
    // Any break jumps past the return straight to the throw below. The block ends in a return, so
    // a full match never reaches the throw.
    missingId: {
      // Lookup order only decides which missing view is reported. When several are absent, only
      // the first in this order appears in the message.
      id = R.id.profileFragment_aboutMeHeader;
      StyleableTextView aboutMeHeader = rootView.findViewById(id);
      if (aboutMeHeader == null) {
        break missingId;
      }

      id = R.id.profileFragment_aboutMeLayout;
      // Declared as plain TextInputLayout, unlike the other Styleable layouts. The declared type
      // must be the layout's element class or a supertype of it. Otherwise the implicit cast in
      // findViewById's generic return throws ClassCastException here rather than breaking to the
      // throw.
      TextInputLayout aboutMeLayout = rootView.findViewById(id);
      if (aboutMeLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_aboutMeText;
      StyleableEditText aboutMeText = rootView.findViewById(id);
      if (aboutMeText == null) {
        break missingId;
      }

      id = R.id.profileFragment_backgroundImage;
      ImageView backgroundImage = rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.profileFragment_changeEmail;
      StyleableTextView changeEmail = rootView.findViewById(id);
      if (changeEmail == null) {
        break missingId;
      }

      id = R.id.profileFragment_changeEmailDivider;
      StyleableView changeEmailDivider = rootView.findViewById(id);
      if (changeEmailDivider == null) {
        break missingId;
      }

      id = R.id.profileFragment_changePassword;
      StyleableTextView changePassword = rootView.findViewById(id);
      if (changePassword == null) {
        break missingId;
      }

      id = R.id.profileFragment_deleteAccount;
      StyleableTextView deleteAccount = rootView.findViewById(id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.profileFragment_editBackgroundImage;
      FloatingActionButton editBackgroundImage = rootView.findViewById(id);
      if (editBackgroundImage == null) {
        break missingId;
      }

      id = R.id.profileFragment_editUserPicture;
      FloatingActionButton editUserPicture = rootView.findViewById(id);
      if (editUserPicture == null) {
        break missingId;
      }

      id = R.id.profileFragment_email;
      StyleableEditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.profileFragment_emailLayout;
      StyleableTextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_firstName;
      StyleableEditText firstName = rootView.findViewById(id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.profileFragment_firstNameLayout;
      StyleableTextInputLayout firstNameLayout = rootView.findViewById(id);
      if (firstNameLayout == null) {
        break missingId;
      }

      // Resource ids keep their underscores while field names are camelCase. Renaming a view in
      // the layout means changing the R.id here, not just the field.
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
      StyleableEditText lastName = rootView.findViewById(id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.profileFragment_lastNameLayout;
      StyleableTextInputLayout lastNameLayout = rootView.findViewById(id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.profileFragment_layout;
      ConstraintLayout layout = rootView.findViewById(id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.profileFragment_logout;
      StyleableTextView logout = rootView.findViewById(id);
      if (logout == null) {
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
      StyleableTextView moreSection = rootView.findViewById(id);
      if (moreSection == null) {
        break missingId;
      }

      id = R.id.profileFragment_organization_details;
      StyleableTextView organizationDetails = rootView.findViewById(id);
      if (organizationDetails == null) {
        break missingId;
      }

      id = R.id.profileFragment_passwordDivider;
      StyleableView passwordDivider = rootView.findViewById(id);
      if (passwordDivider == null) {
        break missingId;
      }

      id = R.id.profileFragment_previewLink;
      StyleableButton previewLink = rootView.findViewById(id);
      if (previewLink == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacyBackground;
      StyleableView privacyBackground = rootView.findViewById(id);
      if (privacyBackground == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacyDividerBottom;
      StyleableView privacyDividerBottom = rootView.findViewById(id);
      if (privacyDividerBottom == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacyDividerTop;
      StyleableView privacyDividerTop = rootView.findViewById(id);
      if (privacyDividerTop == null) {
        break missingId;
      }

      id = R.id.profileFragment_privacySection;
      StyleableTextView privacySection = rootView.findViewById(id);
      if (privacySection == null) {
        break missingId;
      }

      id = R.id.profileFragment_profileCheckBox;
      StyleableCheckBox profileCheckBox = rootView.findViewById(id);
      if (profileCheckBox == null) {
        break missingId;
      }

      id = R.id.profileFragment_profileProgress;
      ProgressBar profileProgress = rootView.findViewById(id);
      if (profileProgress == null) {
        break missingId;
      }

      id = R.id.profileFragment_profileSection;
      StyleableTextView profileSection = rootView.findViewById(id);
      if (profileSection == null) {
        break missingId;
      }

      id = R.id.profileFragment_profileText;
      StyleableTextView profileText = rootView.findViewById(id);
      if (profileText == null) {
        break missingId;
      }

      // The id is profileFragment_user_picture, but the field is userPicture. Only the R.id name
      // links the two.
      id = R.id.profileFragment_user_picture;
      AvatarView userPicture = rootView.findViewById(id);
      if (userPicture == null) {
        break missingId;
      }

      id = R.id.profileFragment_visibilityCheckBox;
      StyleableCheckBox visibilityCheckBox = rootView.findViewById(id);
      if (visibilityCheckBox == null) {
        break missingId;
      }

      id = R.id.profileFragment_visibilityProgress;
      ProgressBar visibilityProgress = rootView.findViewById(id);
      if (visibilityProgress == null) {
        break missingId;
      }

      id = R.id.profileFragment_visibilitySection;
      StyleableTextView visibilitySection = rootView.findViewById(id);
      if (visibilitySection == null) {
        break missingId;
      }

      id = R.id.profileFragment_visibilityText;
      StyleableTextView visibilityText = rootView.findViewById(id);
      if (visibilityText == null) {
        break missingId;
      }

      // Unchecked cast of the caller's view. The constructor's argument order must match its
      // parameter list exactly, because many arguments share a type. Swapping two
      // StyleableTextViews would compile and bind the wrong views.
      return new ProfileFragmentBinding((ScrollView) rootView, aboutMeHeader, aboutMeLayout,
          aboutMeText, backgroundImage, changeEmail, changeEmailDivider, changePassword,
          deleteAccount, editBackgroundImage, editUserPicture, email, emailLayout, firstName,
          firstNameLayout, guidelineMarginLeft, guidelineV50, lastName, lastNameLayout, layout,
          logout, logoutDivider, moreBackground, moreDividerBottom, moreDividerTop, moreSection,
          organizationDetails, passwordDivider, previewLink, privacyBackground,
          privacyDividerBottom, privacyDividerTop, privacySection, profileCheckBox, profileProgress,
          profileSection, profileText, userPicture, visibilityCheckBox, visibilityProgress,
          visibilitySection, visibilityText);
    }
    // Yields the full "package:type/entry" name for the message. The id comes from R, so it names
    // a declared resource even when the view is absent from this hierarchy.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always surfaces as NullPointerException, never as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
