/*
 * Binds an already-inflated stats empty-state view, a ConstraintLayout with two images, a
 * guideline and a text. There is no inflate here, so the caller inflates the layout itself and
 * passes its root to bind. bind finds each child in turn, throws naming the first missing ID, and
 * otherwise returns a binding whose getRoot is that root.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class StatsEmptyViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView balloonImage;

  @NonNull
  public final AppCompatImageView dogImage;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final StyleableTextView text;

  private StatsEmptyViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView balloonImage, @NonNull AppCompatImageView dogImage,
      @NonNull Guideline guideline, @NonNull StyleableTextView text) {
    this.rootView = rootView;
    this.balloonImage = balloonImage;
    this.dogImage = dogImage;
    this.guideline = guideline;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsEmptyViewBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out skips the return, and id still holds the ID of the lookup that failed.
    missingId: {
      id = R.id.stats_emptyview_balloon;
      AppCompatImageView balloonImage = rootView.findViewById(id);
      if (balloonImage == null) {
        break missingId;
      }

      id = R.id.stats_emptyview_dog;
      AppCompatImageView dogImage = rootView.findViewById(id);
      if (dogImage == null) {
        break missingId;
      }

      id = R.id.stats_emptyview_guide;
      // A Guideline is a View, so it is found by ID like the other children and must be present
      // too.
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.stats_emptyview_text;
      StyleableTextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The view passed in must itself be a ConstraintLayout; otherwise this cast throws
      // ClassCastException.
      return new StatsEmptyViewBinding((ConstraintLayout) rootView, balloonImage, dogImage,
          guideline, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
