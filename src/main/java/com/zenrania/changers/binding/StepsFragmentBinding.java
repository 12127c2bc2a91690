/*
 * Gathers typed references to eighteen children of the home_steps_fragment layout and to its
 * FrameLayout root. inflate inflates detached, attaches the root to parent only on request, and
 * passes it to bind. bind looks up the children in alphabetical order of their IDs and builds the
 * holder only once all are found. stepsContainer is the root itself, not a looked-up child. Any
 * missing ID ends the lookup and is reported through a NullPointerException naming that ID, so
 * every field of a returned instance is non-null.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableCheckButton;
import com.zenrania.changers.view.customviews.StyleableCheckButtonGroup;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.stepsgoal.StepsBarChart;

public final class StepsFragmentBinding implements ViewBinding {
  /**
   * The same object as stepsContainer, because bind passes the root for both parameters.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Read from fragment_stepswidget_steps; it is the only ID here without the steps_ prefix, which
   * is why it is looked up first.
   */
  @NonNull
  public final StyleableTextView fragmentStepswidgetSteps;

  @NonNull
  public final StyleableTextView stepsAverageCount;

  @NonNull
  public final AppCompatImageView stepsAverageIcon;

  @NonNull
  public final StyleableTextView stepsAverageLabel;

  @NonNull
  public final LinearLayoutCompat stepsAverageLayout;

  /**
   * The three chip fields below are looked up separately by ID even if they sit inside this group;
   * the group itself does not provide them here.
   */
  @NonNull
  public final StyleableCheckButtonGroup stepsAverageSegmentedGroup;

  /**
   * A custom chart view; the lookup only succeeds if the view at steps_bar_chart is a
   * StepsBarChart or a subclass.
   */
  @NonNull
  public final StepsBarChart stepsBarChart;

  @NonNull
  public final StyleableCheckButton stepsChipMonth;

  @NonNull
  public final StyleableCheckButton stepsChipWeek;

  @NonNull
  public final StyleableCheckButton stepsChipYear;

  @NonNull
  public final RelativeLayout stepsDetails;

  @NonNull
  public final StyleableImageButton stepsGoalExpandIcon;

  @NonNull
  public final ConstraintLayout stepsGoalLayout;

  @NonNull
  public final StyleableImageButton stepsGoalSettingsIcon;

  /**
   * A child found by the steps_layout_container ID, distinct from stepsContainer, which is the
   * root.
   */
  @NonNull
  public final FrameLayout stepsLayoutContainer;

  /**
   * The bar itself, while stepsProgressbarLayout is the FrameLayout found at a separate ID.
   */
  @NonNull
  public final ProgressBar stepsProgressbar;

  @NonNull
  public final FrameLayout stepsProgressbarLayout;

  @NonNull
  public final LinearLayout stepsWeekdaysLayout;

  /**
   * Not resolved by ID: bind assigns the root view, so this duplicates getRoot.
   */
  @NonNull
  public final FrameLayout stepsContainer;

  /**
   * Nineteen view parameters follow the rootView argument. bind must pass them in exactly this
   * order, because several share a type (four StyleableTextView, three StyleableCheckButton, three
   * FrameLayout), so a swap would still compile.
   */
  private StepsFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull StyleableTextView fragmentStepswidgetSteps,
      @NonNull StyleableTextView stepsAverageCount, @NonNull AppCompatImageView stepsAverageIcon,
      @NonNull StyleableTextView stepsAverageLabel,
      @NonNull LinearLayoutCompat stepsAverageLayout,
      @NonNull StyleableCheckButtonGroup stepsAverageSegmentedGroup,
      @NonNull StepsBarChart stepsBarChart, @NonNull StyleableCheckButton stepsChipMonth,
      @NonNull StyleableCheckButton stepsChipWeek, @NonNull StyleableCheckButton stepsChipYear,
      @NonNull RelativeLayout stepsDetails,
      @NonNull StyleableImageButton stepsGoalExpandIcon,
      @NonNull ConstraintLayout stepsGoalLayout,
      @NonNull StyleableImageButton stepsGoalSettingsIcon,
      @NonNull FrameLayout stepsLayoutContainer, @NonNull ProgressBar stepsProgressbar,
      @NonNull FrameLayout stepsProgressbarLayout, @NonNull LinearLayout stepsWeekdaysLayout,
      @NonNull FrameLayout stepsContainer) {
    this.rootView = rootView;
    this.fragmentStepswidgetSteps = fragmentStepswidgetSteps;
    this.stepsAverageCount = stepsAverageCount;
    this.stepsAverageIcon = stepsAverageIcon;
    this.stepsAverageLabel = stepsAverageLabel;
    this.stepsAverageLayout = stepsAverageLayout;
    this.stepsAverageSegmentedGroup = stepsAverageSegmentedGroup;
    this.stepsBarChart = stepsBarChart;
    this.stepsChipMonth = stepsChipMonth;
    this.stepsChipWeek = stepsChipWeek;
    this.stepsChipYear = stepsChipYear;
    this.stepsDetails = stepsDetails;
    this.stepsGoalExpandIcon = stepsGoalExpandIcon;
    this.stepsGoalLayout = stepsGoalLayout;
    this.stepsGoalSettingsIcon = stepsGoalSettingsIcon;
    this.stepsLayoutContainer = stepsLayoutContainer;
    this.stepsProgressbar = stepsProgressbar;
    this.stepsProgressbarLayout = stepsProgressbarLayout;
    this.stepsWeekdaysLayout = stepsWeekdaysLayout;
    this.stepsContainer = stepsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only contributes layout params; the single add happens below.
    View root = inflater.inflate(R.layout.home_steps_fragment, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id holding the missing ID. For example, if steps_chip_week
    // and steps_details are both absent, the message names steps_chip_week, because it comes first
    // in this alphabetical sequence.
    missingId: {
      id = R.id.fragment_stepswidget_steps;
      StyleableTextView fragmentStepswidgetSteps = rootView.findViewById(id);
      if (fragmentStepswidgetSteps == null) {
        break missingId;
      }

      id = R.id.steps_average_count;
      StyleableTextView stepsAverageCount = rootView.findViewById(id);
      if (stepsAverageCount == null) {
        break missingId;
      }

      id = R.id.steps_average_icon;
      AppCompatImageView stepsAverageIcon = rootView.findViewById(id);
      if (stepsAverageIcon == null) {
        break missingId;
      }

      id = R.id.steps_average_label;
      StyleableTextView stepsAverageLabel = rootView.findViewById(id);
      if (stepsAverageLabel == null) {
        break missingId;
      }

      id = R.id.steps_average_layout;
      LinearLayoutCompat stepsAverageLayout = rootView.findViewById(id);
      if (stepsAverageLayout == null) {
        break missingId;
      }

      id = R.id.steps_average_segmented_group;
      StyleableCheckButtonGroup stepsAverageSegmentedGroup = rootView.findViewById(id);
      if (stepsAverageSegmentedGroup == null) {
        break missingId;
      }

      id = R.id.steps_bar_chart;
      StepsBarChart stepsBarChart = rootView.findViewById(id);
      if (stepsBarChart == null) {
        break missingId;
      }

      id = R.id.steps_chip_month;
      StyleableCheckButton stepsChipMonth = rootView.findViewById(id);
      if (stepsChipMonth == null) {
        break missingId;
      }

      id = R.id.steps_chip_week;
      StyleableCheckButton stepsChipWeek = rootView.findViewById(id);
      if (stepsChipWeek == null) {
        break missingId;
      }

      id = R.id.steps_chip_year;
      StyleableCheckButton stepsChipYear = rootView.findViewById(id);
      if (stepsChipYear == null) {
        break missingId;
      }

      id = R.id.steps_details;
      RelativeLayout stepsDetails = rootView.findViewById(id);
      if (stepsDetails == null) {
        break missingId;
      }

      id = R.id.steps_goal_expand_icon;
      // The expand and settings icons share a type, so swapping their IDs in the layout would
      // still bind without error.
      StyleableImageButton stepsGoalExpandIcon = rootView.findViewById(id);
      if (stepsGoalExpandIcon == null) {
        break missingId;
      }

      id = R.id.steps_goal_layout;
      ConstraintLayout stepsGoalLayout = rootView.findViewById(id);
      if (stepsGoalLayout == null) {
        break missingId;
      }

      id = R.id.steps_goal_settings_icon;
      StyleableImageButton stepsGoalSettingsIcon = rootView.findViewById(id);
      if (stepsGoalSettingsIcon == null) {
        break missingId;
      }

      id = R.id.steps_layout_container;
      FrameLayout stepsLayoutContainer = rootView.findViewById(id);
      if (stepsLayoutContainer == null) {
        break missingId;
      }

      id = R.id.steps_progressbar;
      ProgressBar stepsProgressbar = rootView.findViewById(id);
      if (stepsProgressbar == null) {
        break missingId;
      }

      id = R.id.steps_progressbar_layout;
      FrameLayout stepsProgressbarLayout = rootView.findViewById(id);
      if (stepsProgressbarLayout == null) {
        break missingId;
      }

      id = R.id.steps_weekdays_layout;
      LinearLayout stepsWeekdaysLayout = rootView.findViewById(id);
      if (stepsWeekdaysLayout == null) {
        break missingId;
      }

      // Cast only after every lookup succeeds, so a non-FrameLayout root is detected only when all
      // eighteen children exist.
      FrameLayout stepsContainer = (FrameLayout) rootView;

      // The root is passed twice, as rootView and as stepsContainer, and the argument order must
      // match the constructor's.
      return new StepsFragmentBinding((FrameLayout) rootView, fragmentStepswidgetSteps,
          stepsAverageCount, stepsAverageIcon, stepsAverageLabel, stepsAverageLayout,
          stepsAverageSegmentedGroup, stepsBarChart, stepsChipMonth, stepsChipWeek, stepsChipYear,
          stepsDetails, stepsGoalExpandIcon, stepsGoalLayout, stepsGoalSettingsIcon,
          stepsLayoutContainer, stepsProgressbar, stepsProgressbarLayout, stepsWeekdaysLayout,
          stepsContainer);
    }
    // Reached only by a break, with id set to the missing ID, which getResourceName turns into a
    // readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
