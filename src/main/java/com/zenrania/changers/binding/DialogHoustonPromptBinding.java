/*
 * Builds a typed holder for the six child views of the prompt dialog. inflate inflates the
 * dialog_houstonprompt layout and passes its root to bind. bind finds each child by ID in a fixed
 * order and calls the private constructor only when all six exist. Any absent child aborts with a
 * NullPointerException naming that child's resource, so a returned instance never carries a null
 * field.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableConstraintLayout;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class DialogHoustonPromptBinding implements ViewBinding {
  @NonNull
  private final StyleableConstraintLayout rootView;

  @NonNull
  public final LinearLayout promptHustonButtonsLayout;

  @NonNull
  public final StyleableImageButton promptHustonCloseButton;

  @NonNull
  public final AppCompatImageView promptHustonImage;

  @NonNull
  public final StyleableButton promptHustonLink;

  @NonNull
  public final StyleableTextView promptHustonText;

  @NonNull
  public final StyleableTextView promptHustonTitle;

  /**
   * Reachable only through bind, so every argument has already been checked against null before it
   * is stored.
   */
  private DialogHoustonPromptBinding(@NonNull StyleableConstraintLayout rootView,
      @NonNull LinearLayout promptHustonButtonsLayout,
      @NonNull StyleableImageButton promptHustonCloseButton,
      @NonNull AppCompatImageView promptHustonImage, @NonNull StyleableButton promptHustonLink,
      @NonNull StyleableTextView promptHustonText, @NonNull StyleableTextView promptHustonTitle) {
    this.rootView = rootView;
    this.promptHustonButtonsLayout = promptHustonButtonsLayout;
    this.promptHustonCloseButton = promptHustonCloseButton;
    this.promptHustonImage = promptHustonImage;
    this.promptHustonLink = promptHustonLink;
    this.promptHustonText = promptHustonText;
    this.promptHustonTitle = promptHustonTitle;
  }

  @Override
  @NonNull
  public StyleableConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHoustonPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation rather than during it, because LayoutInflater returns the
    // parent when it attaches. Doing it this way means bind always receives the inflated root
    // itself.
    View root = inflater.inflate(R.layout.dialog_houstonprompt, parent, false);
    // A true value needs a non-null parent; with a null parent this path ends in a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHoustonPromptBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump straight to the error path while id still names the
    // view being sought. For example, if promptHuston_image is absent, the first two lookups
    // succeed, id is set to promptHuston_image, and the break skips the remaining three.
    missingId: {
      id = R.id.promptHuston_buttons_layout;
      LinearLayout promptHustonButtonsLayout = rootView.findViewById(id);
      if (promptHustonButtonsLayout == null) {
        break missingId;
      }

      id = R.id.promptHuston_close_button;
      StyleableImageButton promptHustonCloseButton = rootView.findViewById(id);
      if (promptHustonCloseButton == null) {
        break missingId;
      }

      id = R.id.promptHuston_image;
      AppCompatImageView promptHustonImage = rootView.findViewById(id);
      if (promptHustonImage == null) {
        break missingId;
      }

      id = R.id.promptHuston_link;
      StyleableButton promptHustonLink = rootView.findViewById(id);
      if (promptHustonLink == null) {
        break missingId;
      }

      id = R.id.promptHuston_text;
      StyleableTextView promptHustonText = rootView.findViewById(id);
      if (promptHustonText == null) {
        break missingId;
      }

      id = R.id.promptHuston_title;
      StyleableTextView promptHustonTitle = rootView.findViewById(id);
      if (promptHustonTitle == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a StyleableConstraintLayout; otherwise it throws
      // ClassCastException.
      return new DialogHoustonPromptBinding((StyleableConstraintLayout) rootView,
          promptHustonButtonsLayout, promptHustonCloseButton, promptHustonImage, promptHustonLink,
          promptHustonText, promptHustonTitle);
    }
    // getResourceName converts the int ID into the full resource name used in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
