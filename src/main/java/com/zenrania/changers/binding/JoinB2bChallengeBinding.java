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

/**
 * Holds the views of fragment_join_b2b_challenge. Every field is non-null once bind returns,
 * because bind throws rather than leave one unset.
 */
public final class JoinB2bChallengeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final StyleableTextView challengeMessage;

  @NonNull
  public final StyleableEditText editText;

  @NonNull
  public final StyleableTextInputLayout editTextLayout;

  @NonNull
  public final StyleableTextView footnote;

  @NonNull
  public final StyleableTextView hint;

  @NonNull
  public final StyleableButton loginLink;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final StyleableButton takePartButton;

  @NonNull
  public final StyleableTextView title;

  private JoinB2bChallengeBinding(@NonNull ScrollView rootView,
      @NonNull StyleableTextView challengeMessage, @NonNull StyleableEditText editText,
      @NonNull StyleableTextInputLayout editTextLayout, @NonNull StyleableTextView footnote,
      @NonNull StyleableTextView hint, @NonNull StyleableButton loginLink,
      @NonNull ProgressBar progressBar, @NonNull StyleableButton takePartButton,
      @NonNull StyleableTextView title) {
    this.rootView = rootView;
    this.challengeMessage = challengeMessage;
    this.editText = editText;
    this.editTextLayout = editTextLayout;
    this.footnote = footnote;
    this.hint = hint;
    this.loginLink = loginLink;
    this.progressBar = progressBar;
    this.takePartButton = takePartButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static JoinB2bChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root, not the parent, while
    // parent can still supply layout params. The root is added by hand below.
    View root = inflater.inflate(R.layout.fragment_join_b2b_challenge, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoinB2bChallengeBinding bind(@NonNull View rootView) {
    // The id of the first view that cannot be found is reported.
    int id;
    // Each step stores its id before the lookup. A break therefore leaves id holding the first
    // missing view's id for the message below.
    missingId: {
      id = R.id.join_b2b_challenge_message;
      StyleableTextView challengeMessage = rootView.findViewById(id);
      if (challengeMessage == null) {
        break missingId;
      }

      id = R.id.join_b2b_edit_text;
      StyleableEditText editText = rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.join_b2b_edit_text_layout;
      StyleableTextInputLayout editTextLayout = rootView.findViewById(id);
      if (editTextLayout == null) {
        break missingId;
      }

      id = R.id.join_b2b_footnote;
      StyleableTextView footnote = rootView.findViewById(id);
      if (footnote == null) {
        break missingId;
      }

      id = R.id.join_b2b_hint;
      StyleableTextView hint = rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.join_b2b_login_link;
      StyleableButton loginLink = rootView.findViewById(id);
      if (loginLink == null) {
        break missingId;
      }

      id = R.id.join_b2b_progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.join_b2b_take_part_button;
      StyleableButton takePartButton = rootView.findViewById(id);
      if (takePartButton == null) {
        break missingId;
      }

      id = R.id.join_b2b_title;
      StyleableTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The layout root must be a ScrollView. Any other root type makes this cast throw
      // ClassCastException.
      return new JoinB2bChallengeBinding((ScrollView) rootView, challengeMessage, editText,
          editTextLayout, footnote, hint, loginLink, progressBar, takePartButton, title);
    }
    // getResourceName throws Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
