/*
 * Exposes the nine child views of the B2B challenge join screen, with a ScrollView as root. They
 * are the title, message, hint and footnote texts, an input field and its StyleableTextInputLayout
 * wrapper, a login link, a take-part button and a ProgressBar. bind resolves them by id in a fixed
 * sequence. It either returns a fully populated holder or throws a NullPointerException naming the
 * first id it could not resolve. inflate builds R.layout.fragment_join_b2b_challenge and delegates
 * to bind.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableEditText;
import com.zenrania.changers.view.customviews.StyleableTextInputLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class JoinB2bChallengeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final StyleableTextView joinB2bChallengeMessage;

  @NonNull
  public final StyleableEditText joinB2bEditText;

  @NonNull
  public final StyleableTextInputLayout joinB2bEditTextLayout;

  @NonNull
  public final StyleableTextView joinB2bFootnote;

  @NonNull
  public final StyleableTextView joinB2bHint;

  @NonNull
  public final StyleableButton joinB2bLoginLink;

  @NonNull
  public final ProgressBar joinB2bProgressBar;

  @NonNull
  public final StyleableButton joinB2bTakePartButton;

  @NonNull
  public final StyleableTextView joinB2bTitle;

  /**
   * Reached only from bind after all nine lookups succeed, so every field is non-null for the
   * instance's lifetime.
   */
  private JoinB2bChallengeBinding(@NonNull ScrollView rootView,
      @NonNull StyleableTextView joinB2bChallengeMessage, @NonNull StyleableEditText joinB2bEditText,
      @NonNull StyleableTextInputLayout joinB2bEditTextLayout, @NonNull StyleableTextView joinB2bFootnote,
      @NonNull StyleableTextView joinB2bHint, @NonNull StyleableButton joinB2bLoginLink,
      @NonNull ProgressBar joinB2bProgressBar, @NonNull StyleableButton joinB2bTakePartButton,
      @NonNull StyleableTextView joinB2bTitle) {
    this.rootView = rootView;
    this.joinB2bChallengeMessage = joinB2bChallengeMessage;
    this.joinB2bEditText = joinB2bEditText;
    this.joinB2bEditTextLayout = joinB2bEditTextLayout;
    this.joinB2bFootnote = joinB2bFootnote;
    this.joinB2bHint = joinB2bHint;
    this.joinB2bLoginLink = joinB2bLoginLink;
    this.joinB2bProgressBar = joinB2bProgressBar;
    this.joinB2bTakePartButton = joinB2bTakePartButton;
    this.joinB2bTitle = joinB2bTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static JoinB2bChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is fragment_join_b2b_challenge while the class is
    // JoinB2bChallengeBinding, so look for it under the fragment_ prefix. It is inflated
    // unattached so the root, not parent, reaches bind.
    View root = inflater.inflate(R.layout.fragment_join_b2b_challenge, parent, false);
    // attachToParent true with a null parent throws NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoinB2bChallengeBinding bind(@NonNull View rootView) {
    // The id of the first view that cannot be found is reported.
    int id;
    // id is updated before each lookup, so a break leaves it naming the culprit. For example, if
    // the edit text exists but join_b2b_edit_text_layout does not, the second check passes and the
    // third breaks with that layout's id.
    missingId: {
      id = R.id.join_b2b_challenge_message;
      StyleableTextView joinB2bChallengeMessage = rootView.findViewById(id);
      if (joinB2bChallengeMessage == null) {
        break missingId;
      }

      id = R.id.join_b2b_edit_text;
      StyleableEditText joinB2bEditText = rootView.findViewById(id);
      if (joinB2bEditText == null) {
        break missingId;
      }

      id = R.id.join_b2b_edit_text_layout;
      // The input field and its wrapping layout are looked up independently, and both are required
      // even though one normally contains the other.
      StyleableTextInputLayout joinB2bEditTextLayout = rootView.findViewById(id);
      if (joinB2bEditTextLayout == null) {
        break missingId;
      }

      id = R.id.join_b2b_footnote;
      StyleableTextView joinB2bFootnote = rootView.findViewById(id);
      if (joinB2bFootnote == null) {
        break missingId;
      }

      id = R.id.join_b2b_hint;
      StyleableTextView joinB2bHint = rootView.findViewById(id);
      if (joinB2bHint == null) {
        break missingId;
      }

      id = R.id.join_b2b_login_link;
      StyleableButton joinB2bLoginLink = rootView.findViewById(id);
      if (joinB2bLoginLink == null) {
        break missingId;
      }

      id = R.id.join_b2b_progress_bar;
      // A plain platform ProgressBar; any view under this id that is not a ProgressBar fails the
      // assignment with ClassCastException.
      ProgressBar joinB2bProgressBar = rootView.findViewById(id);
      if (joinB2bProgressBar == null) {
        break missingId;
      }

      id = R.id.join_b2b_take_part_button;
      StyleableButton joinB2bTakePartButton = rootView.findViewById(id);
      if (joinB2bTakePartButton == null) {
        break missingId;
      }

      id = R.id.join_b2b_title;
      StyleableTextView joinB2bTitle = rootView.findViewById(id);
      if (joinB2bTitle == null) {
        break missingId;
      }

      // rootView must be a ScrollView; another root type throws ClassCastException only after
      // every child lookup has passed.
      return new JoinB2bChallengeBinding((ScrollView) rootView, joinB2bChallengeMessage, joinB2bEditText,
          joinB2bEditTextLayout, joinB2bFootnote, joinB2bHint, joinB2bLoginLink, joinB2bProgressBar, joinB2bTakePartButton, joinB2bTitle);
    }
    // The message uses the full resource name of the first missing id, which narrows the search to
    // one entry in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
