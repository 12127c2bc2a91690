package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableCheckBox;
import com.zenrania.changers.view.customviews.StyleableEditText;
import com.zenrania.changers.view.customviews.StyleableTextInputLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.login.PrivacyFooterView;

/**
 * Holds the registration form's views. Each text input is bound twice, as a StyleableEditText and
 * as its StyleableTextInputLayout, so both ids must exist in the layout.
 */
public final class RegisterFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers reach the root as a
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final StyleableTextView passwordTipText;

  @NonNull
  public final StyleableButton registerButton;

  @NonNull
  public final StyleableEditText emailEditText;

  @NonNull
  public final StyleableTextInputLayout emailLayout;

  @NonNull
  public final StyleableEditText firstNameEditText;

  @NonNull
  public final StyleableTextInputLayout firstNameLayout;

  @NonNull
  public final StyleableEditText lastNameEditText;

  @NonNull
  public final StyleableTextInputLayout lastNameLayout;

  @NonNull
  public final LinearLayout marketingMailLayout;

  @NonNull
  public final StyleableEditText passwordConfirmationEditText;

  @NonNull
  public final StyleableTextInputLayout passwordConfirmationLayout;

  @NonNull
  public final StyleableEditText passwordEditText;

  @NonNull
  public final StyleableTextInputLayout passwordLayout;

  @NonNull
  public final PrivacyFooterView privacyFooter;

  @NonNull
  public final StyleableCheckBox privacyTermsCheckbox;

  @NonNull
  public final StyleableCheckBox shareEmailCheckbox;

  @NonNull
  public final StyleableTextView shareEmailLabel;

  private RegisterFragmentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull StyleableTextView passwordTipText, @NonNull StyleableButton registerButton,
      @NonNull StyleableEditText emailEditText, @NonNull StyleableTextInputLayout emailLayout,
      @NonNull StyleableEditText firstNameEditText,
      @NonNull StyleableTextInputLayout firstNameLayout,
      @NonNull StyleableEditText lastNameEditText, @NonNull StyleableTextInputLayout lastNameLayout,
      @NonNull LinearLayout marketingMailLayout,
      @NonNull StyleableEditText passwordConfirmationEditText,
      @NonNull StyleableTextInputLayout passwordConfirmationLayout,
      @NonNull StyleableEditText passwordEditText,
      @NonNull StyleableTextInputLayout passwordLayout, @NonNull PrivacyFooterView privacyFooter,
      @NonNull StyleableCheckBox privacyTermsCheckbox,
      @NonNull StyleableCheckBox shareEmailCheckbox,
      @NonNull StyleableTextView shareEmailLabel) {
    this.rootView = rootView;
    this.passwordTipText = passwordTipText;
    this.registerButton = registerButton;
    this.emailEditText = emailEditText;
    this.emailLayout = emailLayout;
    this.firstNameEditText = firstNameEditText;
    this.firstNameLayout = firstNameLayout;
    this.lastNameEditText = lastNameEditText;
    this.lastNameLayout = lastNameLayout;
    this.marketingMailLayout = marketingMailLayout;
    this.passwordConfirmationEditText = passwordConfirmationEditText;
    this.passwordConfirmationLayout = passwordConfirmationLayout;
    this.passwordEditText = passwordEditText;
    this.passwordLayout = passwordLayout;
    this.privacyFooter = privacyFooter;
    this.privacyTermsCheckbox = privacyTermsCheckbox;
    this.shareEmailCheckbox = shareEmailCheckbox;
    this.shareEmailLabel = shareEmailLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists. Callers without a container pass null and false.
   */
  @NonNull
  public static RegisterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so the inflater returns the inflated root, not parent.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.register_fragment, parent, false);
    // A true attachToParent with a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterFragmentBinding bind(@NonNull View rootView) {
    int id;
    // All seventeen lookups must succeed before a binding is built. The first one that returns
    // null ends the block, and id then still holds that view's id for the message.
    missingId: {
      id = R.id.fragment_register_passwordTip;
      // findViewById searches rootView and its whole subtree, so each view may sit at any depth
      // below the root.
      StyleableTextView passwordTipText = rootView.findViewById(id);
      if (passwordTipText == null) {
        break missingId;
      }

      id = R.id.register_button;
      StyleableButton registerButton = rootView.findViewById(id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_email_edit_text;
      StyleableEditText emailEditText = rootView.findViewById(id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.register_email_layout;
      StyleableTextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.register_first_name_edit_text;
      StyleableEditText firstNameEditText = rootView.findViewById(id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.register_first_name_layout;
      StyleableTextInputLayout firstNameLayout = rootView.findViewById(id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.register_last_name_edit_text;
      StyleableEditText lastNameEditText = rootView.findViewById(id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.register_last_name_layout;
      StyleableTextInputLayout lastNameLayout = rootView.findViewById(id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.register_marketingMailLayout;
      LinearLayout marketingMailLayout = rootView.findViewById(id);
      if (marketingMailLayout == null) {
        break missingId;
      }

      id = R.id.register_password_confirmation_edit_text;
      StyleableEditText passwordConfirmationEditText = rootView.findViewById(id);
      if (passwordConfirmationEditText == null) {
        break missingId;
      }

      id = R.id.register_password_confirmation_layout;
      StyleableTextInputLayout passwordConfirmationLayout = rootView.findViewById(id);
      if (passwordConfirmationLayout == null) {
        break missingId;
      }

      id = R.id.register_password_edit_text;
      StyleableEditText passwordEditText = rootView.findViewById(id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.register_password_layout;
      StyleableTextInputLayout passwordLayout = rootView.findViewById(id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.register_privacy_footer;
      // findViewById is generic, and its result is cast on assignment. A view with this id that is
      // not a PrivacyFooterView throws ClassCastException here, not the missing-view exception.
      PrivacyFooterView privacyFooter = rootView.findViewById(id);
      if (privacyFooter == null) {
        break missingId;
      }

      id = R.id.registration_privacy_terms_checkbox;
      StyleableCheckBox privacyTermsCheckbox = rootView.findViewById(id);
      if (privacyTermsCheckbox == null) {
        break missingId;
      }

      id = R.id.registration_shareEmail_checkbox;
      StyleableCheckBox shareEmailCheckbox = rootView.findViewById(id);
      if (shareEmailCheckbox == null) {
        break missingId;
      }

      id = R.id.registration_shareEmail_checkbox_label;
      StyleableTextView shareEmailLabel = rootView.findViewById(id);
      if (shareEmailLabel == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new RegisterFragmentBinding((LinearLayoutCompat) rootView, passwordTipText,
          registerButton, emailEditText, emailLayout, firstNameEditText, firstNameLayout,
          lastNameEditText, lastNameLayout, marketingMailLayout, passwordConfirmationEditText,
          passwordConfirmationLayout, passwordEditText, passwordLayout, privacyFooter,
          privacyTermsCheckbox, shareEmailCheckbox, shareEmailLabel);
    }
    // Only reached through a break. id is then the first required view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
