/*
 * Binds the registration form layout, a LinearLayoutCompat root holding first name, last name,
 * email, password and password confirmation inputs, a password tip, two checkboxes with a label, a
 * marketing mail container, a privacy footer and the register button. inflate builds the tree and
 * passes its root to bind. bind looks up all seventeen children in a fixed order, throwing at the
 * first that is missing. Only a fully found set reaches the private constructor, so every public
 * field is non-null once a binding exists.
 */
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
 * All fields are final and set once by the constructor, so a binding keeps pointing at the same
 * view objects for its whole life.
 */
public final class RegisterFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final StyleableTextView fragmentRegisterPasswordTip;

  @NonNull
  public final StyleableButton registerButton;

  /**
   * Each text input is exposed as a pair: the StyleableEditText holding the typed text and the
   * StyleableTextInputLayout wrapping it; bind requires both of every pair.
   */
  @NonNull
  public final StyleableEditText registerEmailEditText;

  @NonNull
  public final StyleableTextInputLayout registerEmailLayout;

  @NonNull
  public final StyleableEditText registerFirstNameEditText;

  @NonNull
  public final StyleableTextInputLayout registerFirstNameLayout;

  @NonNull
  public final StyleableEditText registerLastNameEditText;

  @NonNull
  public final StyleableTextInputLayout registerLastNameLayout;

  @NonNull
  public final LinearLayout registerMarketingMailLayout;

  @NonNull
  public final StyleableEditText registerPasswordConfirmationEditText;

  @NonNull
  public final StyleableTextInputLayout registerPasswordConfirmationLayout;

  @NonNull
  public final StyleableEditText registerPasswordEditText;

  @NonNull
  public final StyleableTextInputLayout registerPasswordLayout;

  @NonNull
  public final PrivacyFooterView privacyFooter;

  @NonNull
  public final StyleableCheckBox registrationPrivacyTermsCheckbox;

  @NonNull
  public final StyleableCheckBox registrationShareEmailCheckbox;

  @NonNull
  public final StyleableTextView registrationShareEmailCheckboxLabel;

  /**
   * Private so instances come only from bind, which has checked every argument for null; the
   * parameters follow the same order as the lookups in bind.
   */
  private RegisterFragmentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull StyleableTextView fragmentRegisterPasswordTip, @NonNull StyleableButton registerButton,
      @NonNull StyleableEditText registerEmailEditText, @NonNull StyleableTextInputLayout registerEmailLayout,
      @NonNull StyleableEditText registerFirstNameEditText,
      @NonNull StyleableTextInputLayout registerFirstNameLayout,
      @NonNull StyleableEditText registerLastNameEditText, @NonNull StyleableTextInputLayout registerLastNameLayout,
      @NonNull LinearLayout registerMarketingMailLayout,
      @NonNull StyleableEditText registerPasswordConfirmationEditText,
      @NonNull StyleableTextInputLayout registerPasswordConfirmationLayout,
      @NonNull StyleableEditText registerPasswordEditText,
      @NonNull StyleableTextInputLayout registerPasswordLayout, @NonNull PrivacyFooterView privacyFooter,
      @NonNull StyleableCheckBox registrationPrivacyTermsCheckbox,
      @NonNull StyleableCheckBox registrationShareEmailCheckbox,
      @NonNull StyleableTextView registrationShareEmailCheckboxLabel) {
    this.rootView = rootView;
    this.fragmentRegisterPasswordTip = fragmentRegisterPasswordTip;
    this.registerButton = registerButton;
    this.registerEmailEditText = registerEmailEditText;
    this.registerEmailLayout = registerEmailLayout;
    this.registerFirstNameEditText = registerFirstNameEditText;
    this.registerFirstNameLayout = registerFirstNameLayout;
    this.registerLastNameEditText = registerLastNameEditText;
    this.registerLastNameLayout = registerLastNameLayout;
    this.registerMarketingMailLayout = registerMarketingMailLayout;
    this.registerPasswordConfirmationEditText = registerPasswordConfirmationEditText;
    this.registerPasswordConfirmationLayout = registerPasswordConfirmationLayout;
    this.registerPasswordEditText = registerPasswordEditText;
    this.registerPasswordLayout = registerPasswordLayout;
    this.privacyFooter = privacyFooter;
    this.registrationPrivacyTermsCheckbox = registrationPrivacyTermsCheckbox;
    this.registrationShareEmailCheckbox = registrationShareEmailCheckbox;
    this.registrationShareEmailCheckboxLabel = registrationShareEmailCheckboxLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // This is the same view that was passed to bind, cast to LinearLayoutCompat.
    return rootView;
  }

  @NonNull
  public static RegisterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params from it, while attachToRoot false
    // keeps the return value the layout's root so bind can search it.
    View root = inflater.inflate(R.layout.register_fragment, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id at the failed one and the throw
    // below reports it; children after it are never looked up.
    missingId: {
      id = R.id.fragment_register_passwordTip;
      StyleableTextView fragmentRegisterPasswordTip = rootView.findViewById(id);
      if (fragmentRegisterPasswordTip == null) {
        break missingId;
      }

      id = R.id.register_button;
      StyleableButton registerButton = rootView.findViewById(id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_email_edit_text;
      // findViewById searches rootView and its descendants and casts the result to the declared
      // type, so a view with this ID but another class throws ClassCastException instead of
      // breaking out.
      StyleableEditText registerEmailEditText = rootView.findViewById(id);
      if (registerEmailEditText == null) {
        break missingId;
      }

      id = R.id.register_email_layout;
      StyleableTextInputLayout registerEmailLayout = rootView.findViewById(id);
      if (registerEmailLayout == null) {
        break missingId;
      }

      id = R.id.register_first_name_edit_text;
      StyleableEditText registerFirstNameEditText = rootView.findViewById(id);
      if (registerFirstNameEditText == null) {
        break missingId;
      }

      id = R.id.register_first_name_layout;
      StyleableTextInputLayout registerFirstNameLayout = rootView.findViewById(id);
      if (registerFirstNameLayout == null) {
        break missingId;
      }

      id = R.id.register_last_name_edit_text;
      StyleableEditText registerLastNameEditText = rootView.findViewById(id);
      if (registerLastNameEditText == null) {
        break missingId;
      }

      id = R.id.register_last_name_layout;
      StyleableTextInputLayout registerLastNameLayout = rootView.findViewById(id);
      if (registerLastNameLayout == null) {
        break missingId;
      }

      id = R.id.register_marketingMailLayout;
      // The marketing mail container is bound as a plain LinearLayout, so any view with this ID
      // must be a LinearLayout or subclass.
      LinearLayout registerMarketingMailLayout = rootView.findViewById(id);
      if (registerMarketingMailLayout == null) {
        break missingId;
      }

      id = R.id.register_password_confirmation_edit_text;
      // The confirmation pair is looked up before the main password pair, so if both password edit
      // texts are missing the message names register_password_confirmation_edit_text.
      StyleableEditText registerPasswordConfirmationEditText = rootView.findViewById(id);
      if (registerPasswordConfirmationEditText == null) {
        break missingId;
      }

      id = R.id.register_password_confirmation_layout;
      StyleableTextInputLayout registerPasswordConfirmationLayout = rootView.findViewById(id);
      if (registerPasswordConfirmationLayout == null) {
        break missingId;
      }

      id = R.id.register_password_edit_text;
      StyleableEditText registerPasswordEditText = rootView.findViewById(id);
      if (registerPasswordEditText == null) {
        break missingId;
      }

      id = R.id.register_password_layout;
      StyleableTextInputLayout registerPasswordLayout = rootView.findViewById(id);
      if (registerPasswordLayout == null) {
        break missingId;
      }

      id = R.id.register_privacy_footer;
      // The privacy footer is a PrivacyFooterView and is required like the rest; its absence
      // throws like any other missing child.
      PrivacyFooterView privacyFooter = rootView.findViewById(id);
      if (privacyFooter == null) {
        break missingId;
      }

      id = R.id.registration_privacy_terms_checkbox;
      StyleableCheckBox registrationPrivacyTermsCheckbox = rootView.findViewById(id);
      if (registrationPrivacyTermsCheckbox == null) {
        break missingId;
      }

      id = R.id.registration_shareEmail_checkbox;
      // The share-email checkbox and its label are bound as separate views and must both be
      // present.
      StyleableCheckBox registrationShareEmailCheckbox = rootView.findViewById(id);
      if (registrationShareEmailCheckbox == null) {
        break missingId;
      }

      id = R.id.registration_shareEmail_checkbox_label;
      StyleableTextView registrationShareEmailCheckboxLabel = rootView.findViewById(id);
      if (registrationShareEmailCheckboxLabel == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayoutCompat; another root type throws
      // ClassCastException.
      return new RegisterFragmentBinding((LinearLayoutCompat) rootView, fragmentRegisterPasswordTip,
          registerButton, registerEmailEditText, registerEmailLayout, registerFirstNameEditText, registerFirstNameLayout,
          registerLastNameEditText, registerLastNameLayout, registerMarketingMailLayout, registerPasswordConfirmationEditText,
          registerPasswordConfirmationLayout, registerPasswordEditText, registerPasswordLayout, privacyFooter,
          registrationPrivacyTermsCheckbox, registrationShareEmailCheckbox, registrationShareEmailCheckboxLabel);
    }
    // getResourceName yields a name of the form package:id/entry, so the message shows which
    // layout entry was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
