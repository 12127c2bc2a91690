/*
 * View binding for the stepsgoalsettings_fragment layout: a close image button, a GridLayout, an
 * edit text with its text-input wrapper, a hint, a save button and a title. inflate creates the
 * tree and passes it to bind, which resolves each view once and throws if any is missing, so an
 * instance never holds a null field.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableEditText;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextInputLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class StepsGoalSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StyleableImageButton stepsGoalClose;

  /**
   * This is the androidx GridLayout, not android.widget.GridLayout; the layout must use the same
   * class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final GridLayout stepsGoalSettingsButtonsLayout;

  @NonNull
  public final StyleableEditText stepsGoalSettingsEdittext;

  /**
   * The wrapper and the edit text inside it are each looked up from the root, so both need their
   * own id in the layout.
   */
  @NonNull
  public final StyleableTextInputLayout stepsGoalSettingsEdittextLayout;

  @NonNull
  public final StyleableTextView stepsGoalSettingsHint;

  @NonNull
  public final StyleableButton stepsGoalSettingsSaveButton;

  @NonNull
  public final StyleableTextView stepsGoalTitle;

  private StepsGoalSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull StyleableImageButton stepsGoalClose,
      @NonNull GridLayout stepsGoalSettingsButtonsLayout,
      @NonNull StyleableEditText stepsGoalSettingsEdittext,
      @NonNull StyleableTextInputLayout stepsGoalSettingsEdittextLayout,
      @NonNull StyleableTextView stepsGoalSettingsHint,
      @NonNull StyleableButton stepsGoalSettingsSaveButton,
      @NonNull StyleableTextView stepsGoalTitle) {
    this.rootView = rootView;
    this.stepsGoalClose = stepsGoalClose;
    this.stepsGoalSettingsButtonsLayout = stepsGoalSettingsButtonsLayout;
    this.stepsGoalSettingsEdittext = stepsGoalSettingsEdittext;
    this.stepsGoalSettingsEdittextLayout = stepsGoalSettingsEdittextLayout;
    this.stepsGoalSettingsHint = stepsGoalSettingsHint;
    this.stepsGoalSettingsSaveButton = stepsGoalSettingsSaveButton;
    this.stepsGoalTitle = stepsGoalTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepsGoalSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the inflated root. An attachToParent of true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.stepsgoalsettings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any ConstraintLayout whose subtree holds all seven ids; each found view must also
   * match its declared type.
   */
  @NonNull
  public static StepsGoalSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.steps_goal_close;
      StyleableImageButton stepsGoalClose = rootView.findViewById(id);
      if (stepsGoalClose == null) {
        break missingId;
      }

      id = R.id.steps_goal_settings_buttons_layout;
      GridLayout stepsGoalSettingsButtonsLayout = rootView.findViewById(id);
      if (stepsGoalSettingsButtonsLayout == null) {
        break missingId;
      }

      id = R.id.steps_goal_settings_edittext;
      StyleableEditText stepsGoalSettingsEdittext = rootView.findViewById(id);
      if (stepsGoalSettingsEdittext == null) {
        break missingId;
      }

      id = R.id.steps_goal_settings_edittext_layout;
      StyleableTextInputLayout stepsGoalSettingsEdittextLayout = rootView.findViewById(id);
      if (stepsGoalSettingsEdittextLayout == null) {
        break missingId;
      }

      id = R.id.steps_goal_settings_hint;
      StyleableTextView stepsGoalSettingsHint = rootView.findViewById(id);
      if (stepsGoalSettingsHint == null) {
        break missingId;
      }

      id = R.id.steps_goal_settings_save_button;
      StyleableButton stepsGoalSettingsSaveButton = rootView.findViewById(id);
      if (stepsGoalSettingsSaveButton == null) {
        break missingId;
      }

      id = R.id.steps_goal_title;
      StyleableTextView stepsGoalTitle = rootView.findViewById(id);
      if (stepsGoalTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new StepsGoalSettingsBinding((ConstraintLayout) rootView, stepsGoalClose,
          stepsGoalSettingsButtonsLayout, stepsGoalSettingsEdittext,
          stepsGoalSettingsEdittextLayout, stepsGoalSettingsHint, stepsGoalSettingsSaveButton,
          stepsGoalTitle);
    }
    // Example: with steps_goal_settings_hint absent, the close button, the grid, the edit text and
    // its wrapper all pass. The fifth lookup then breaks, and the NullPointerException names
    // steps_goal_settings_hint, while the save button and title are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
