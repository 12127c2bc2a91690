/*
 * Binds an already-inflated row showing a third-party app, a RelativeLayout with a name, a
 * checkbox, a description, an icon, an info button and a progress bar. Only bind is offered, so
 * the caller inflates the row and passes its root in. bind looks up the six children in order and
 * throws at the first missing one, otherwise storing them in final fields returned through the
 * binding.
 */
package com.zenrania.changers.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableCheckBox;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

/**
 * All fields are required and final, so code using a binding can touch any of them without null
 * checks.
 */
public final class ThirdPartItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final StyleableTextView appName;

  @NonNull
  public final StyleableCheckBox checkbox;

  @NonNull
  public final StyleableTextView description;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final StyleableImageButton infoButton;

  @NonNull
  public final ProgressBar progress;

  private ThirdPartItemBinding(@NonNull RelativeLayout rootView,
      @NonNull StyleableTextView appName, @NonNull StyleableCheckBox checkbox,
      @NonNull StyleableTextView description, @NonNull AppCompatImageView icon,
      @NonNull StyleableImageButton infoButton, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.appName = appName;
    this.checkbox = checkbox;
    this.description = description;
    this.icon = icon;
    this.infoButton = infoButton;
    this.progress = progress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThirdPartItemBinding bind(@NonNull View rootView) {
    int id;
    // If the icon is missing, the name, checkbox and description lookups succeed, id is left at
    // third_part_icon, and the thrown message names it; the info button and progress bar are never
    // looked up.
    missingId: {
      id = R.id.third_part_app_name;
      StyleableTextView appName = rootView.findViewById(id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.third_part_checkbox;
      StyleableCheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.third_part_description;
      StyleableTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.third_part_icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.third_part_info_icon;
      StyleableImageButton infoButton = rootView.findViewById(id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.third_part_progress;
      // findViewById casts to ProgressBar, so a view with this ID of another class throws
      // ClassCastException rather than the missing-view exception.
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // The cast requires the passed view itself to be a RelativeLayout.
      return new ThirdPartItemBinding((RelativeLayout) rootView, appName, checkbox, description,
          icon, infoButton, progress);
    }
    // getResourceName converts the numeric ID into a readable package:id/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
