/*
 * Collects typed references to eleven named children of the home_wheel_fragment layout, plus its
 * root, which is a StyleableFrameLayout. inflate always inflates detached, adds the root to parent
 * only on request, and then calls bind. bind resolves the children in a fixed order and returns a
 * holder only when every one is present. The container field and getRoot both refer to the same
 * root view. A layout that lacks any of the IDs makes bind throw a NullPointerException naming the
 * first missing ID in lookup order.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableConstraintLayout;
import com.zenrania.changers.view.customviews.StyleableFrameLayout;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.szugyi.circlemenu.view.CircleLayout;

public final class HomeWheelFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the same object stored in container, because bind passes the
   * root for both.
   */
  @NonNull
  private final StyleableFrameLayout rootView;

  @NonNull
  public final CircleLayout wheelCircleLayout;

  @NonNull
  public final AppCompatImageView wheelCircles;

  @NonNull
  public final AppCompatImageView wheelEarth;

  /**
   * Typed as plain View, so any widget class placed at wheel_earth_clicable satisfies the lookup.
   */
  @NonNull
  public final View wheelEarthClicable;

  @NonNull
  public final StyleableTextView wheelKgCo2;

  @NonNull
  public final StyleableTextView wheelKgCo2Label;

  @NonNull
  public final StyleableTextView wheelKgCo2Savings;

  @NonNull
  public final StyleableConstraintLayout wheelLayout;

  @NonNull
  public final StyleableImageButton wheelSettings;

  @NonNull
  public final StyleableTextView wheelTitle;

  @NonNull
  public final StyleableTextView wheelYear;

  /**
   * Not looked up by ID: bind sets it to the root view itself, so it duplicates what getRoot
   * returns rather than naming a child.
   */
  @NonNull
  public final StyleableFrameLayout container;

  private HomeWheelFragmentBinding(@NonNull StyleableFrameLayout rootView,
      @NonNull CircleLayout wheelCircleLayout, @NonNull AppCompatImageView wheelCircles,
      @NonNull AppCompatImageView wheelEarth, @NonNull View wheelEarthClicable,
      @NonNull StyleableTextView wheelKgCo2, @NonNull StyleableTextView wheelKgCo2Label,
      @NonNull StyleableTextView wheelKgCo2Savings,
      @NonNull StyleableConstraintLayout wheelLayout,
      @NonNull StyleableImageButton wheelSettings, @NonNull StyleableTextView wheelTitle,
      @NonNull StyleableTextView wheelYear, @NonNull StyleableFrameLayout container) {
    this.rootView = rootView;
    this.wheelCircleLayout = wheelCircleLayout;
    this.wheelCircles = wheelCircles;
    this.wheelEarth = wheelEarth;
    this.wheelEarthClicable = wheelEarthClicable;
    this.wheelKgCo2 = wheelKgCo2;
    this.wheelKgCo2Label = wheelKgCo2Label;
    this.wheelKgCo2Savings = wheelKgCo2Savings;
    this.wheelLayout = wheelLayout;
    this.wheelSettings = wheelSettings;
    this.wheelTitle = wheelTitle;
    this.wheelYear = wheelYear;
    this.container = container;
  }

  @Override
  @NonNull
  public StyleableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWheelFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent only supplies layout params; the root is added once,
    // explicitly, below.
    View root = inflater.inflate(R.layout.home_wheel_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since the root is added to it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWheelFragmentBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root of another type fails with ClassCastException
    // even when all child IDs are present.
    StyleableFrameLayout container = (StyleableFrameLayout) rootView;
    int id;
    // Each failed lookup breaks out of the block with id set to the missing ID. For example, if
    // wheel_kg_co2 and wheel_title are both absent, the exception names wheel_kg_co2 because it is
    // checked first.
    missingId: {
      id = R.id.wheel_circle_layout;
      CircleLayout wheelCircleLayout = rootView.findViewById(id);
      if (wheelCircleLayout == null) {
        break missingId;
      }

      id = R.id.wheel_circles;
      AppCompatImageView wheelCircles = rootView.findViewById(id);
      if (wheelCircles == null) {
        break missingId;
      }

      id = R.id.wheel_earth;
      AppCompatImageView wheelEarth = rootView.findViewById(id);
      if (wheelEarth == null) {
        break missingId;
      }

      id = R.id.wheel_earth_clicable;
      View wheelEarthClicable = rootView.findViewById(id);
      if (wheelEarthClicable == null) {
        break missingId;
      }

      id = R.id.wheel_kg_co2;
      StyleableTextView wheelKgCo2 = rootView.findViewById(id);
      if (wheelKgCo2 == null) {
        break missingId;
      }

      id = R.id.wheel_kg_co2_label;
      StyleableTextView wheelKgCo2Label = rootView.findViewById(id);
      if (wheelKgCo2Label == null) {
        break missingId;
      }

      id = R.id.wheel_kg_co2_savings;
      StyleableTextView wheelKgCo2Savings = rootView.findViewById(id);
      if (wheelKgCo2Savings == null) {
        break missingId;
      }

      id = R.id.wheel_layout;
      StyleableConstraintLayout wheelLayout = rootView.findViewById(id);
      if (wheelLayout == null) {
        break missingId;
      }

      id = R.id.wheel_settings;
      StyleableImageButton wheelSettings = rootView.findViewById(id);
      if (wheelSettings == null) {
        break missingId;
      }

      id = R.id.wheel_title;
      StyleableTextView wheelTitle = rootView.findViewById(id);
      if (wheelTitle == null) {
        break missingId;
      }

      id = R.id.wheel_year;
      StyleableTextView wheelYear = rootView.findViewById(id);
      if (wheelYear == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order; rootView and container are
      // the same object here, cast once above and once inline.
      return new HomeWheelFragmentBinding((StyleableFrameLayout) rootView, wheelCircleLayout,
          wheelCircles, wheelEarth, wheelEarthClicable, wheelKgCo2, wheelKgCo2Label,
          wheelKgCo2Savings, wheelLayout, wheelSettings, wheelTitle, wheelYear, container);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message shows
    // a readable resource name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
