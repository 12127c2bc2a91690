/*
 * Binds the recognition program intro layout, a ScrollView root holding texts, a details
 * container, an image and close, confirm and skip buttons. Either inflate overload builds the tree
 * and hands its root to bind. bind looks up the children one by one in a fixed order and stops at
 * the first one it cannot find. If every child is found, the private constructor stores them in
 * final fields and getRoot returns the ScrollView.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableConstraintLayout;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class RecognitionProgramIntroBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final StyleableTextView detailOne;

  @NonNull
  public final LinearLayoutCompat detailsLayout;

  @NonNull
  public final StyleableConstraintLayout layout;

  @NonNull
  public final StyleableImageButton closeButton;

  @NonNull
  public final StyleableButton confirmButton;

  @NonNull
  public final StyleableButton skipButton;

  @NonNull
  public final StyleableTextView title;

  @NonNull
  public final ImageView promptImage;

  private RecognitionProgramIntroBinding(@NonNull ScrollView rootView,
      @NonNull StyleableTextView detailOne, @NonNull LinearLayoutCompat detailsLayout,
      @NonNull StyleableConstraintLayout layout, @NonNull StyleableImageButton closeButton,
      @NonNull StyleableButton confirmButton, @NonNull StyleableButton skipButton,
      @NonNull StyleableTextView title, @NonNull ImageView promptImage) {
    this.rootView = rootView;
    this.detailOne = detailOne;
    this.detailsLayout = detailsLayout;
    this.layout = layout;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.skipButton = skipButton;
    this.title = title;
    this.promptImage = promptImage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecognitionProgramIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecognitionProgramIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that inflate returns the layout's root rather than parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.recognition_program_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecognitionProgramIntroBinding bind(@NonNull View rootView) {
    int id;
    // If, say, skipButton is absent, the first five lookups succeed, id is left at
    // organisationdetails_skipButton, the break skips the return, and the thrown message names
    // that ID; the title and image are then never looked up.
    missingId: {
      id = R.id.detail_one;
      StyleableTextView detailOne = rootView.findViewById(id);
      if (detailOne == null) {
        break missingId;
      }

      id = R.id.details_Layout;
      LinearLayoutCompat detailsLayout = rootView.findViewById(id);
      if (detailsLayout == null) {
        break missingId;
      }

      // This ID comes from the Material library's R class rather than the app's, so the layout
      // must give its StyleableConstraintLayout that ID for the lookup to succeed.
      id = com.google.android.material.R.id.layout;
      StyleableConstraintLayout layout = rootView.findViewById(id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.organisationdetails_close;
      StyleableImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.organisationdetails_confirmButton;
      StyleableButton confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.organisationdetails_skipButton;
      StyleableButton skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.organisationdetails_title;
      StyleableTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.recognition_prompt_image;
      ImageView promptImage = rootView.findViewById(id);
      if (promptImage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other root type throws
      // ClassCastException here instead of the missing-view exception.
      return new RecognitionProgramIntroBinding((ScrollView) rootView, detailOne, detailsLayout,
          layout, closeButton, confirmButton, skipButton, title, promptImage);
    }
    // getResourceName turns the numeric ID into a name of the form package:id/entry for the
    // message; it throws Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
