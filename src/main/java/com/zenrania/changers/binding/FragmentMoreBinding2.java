/*
 * Wraps an inflated view tree whose root is a LinearLayoutCompat and keeps direct references to
 * six child views, so callers can reach them without repeated lookups. bind is the only way to
 * build an instance. It finds each child by its R.id and throws a NullPointerException naming the
 * first id it cannot find. If every child is found, it passes the views and the cast root to the
 * private constructor.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableView;

/**
 * A view binding class for a layout with a LinearLayoutCompat root and the fragmentMore_ views.
 *
 * Includes all the id-based view references.
 */
public final class FragmentMoreBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final StyleableTextView carPooling;

  @NonNull
  public final StyleableTextView cartype;

  @NonNull
  public final StyleableView cartypeDivider;

  @NonNull
  public final LinearLayoutCompat challengeSettingsTeams;

  @NonNull
  public final StyleableTextView titleCarSettings;

  @NonNull
  public final StyleableView titleCarSettingsDividerBottom;

  /**
   * Private, so every instance comes through bind and holds only non-null views found under the
   * same root.
   */
  private FragmentMoreBinding2(@NonNull LinearLayoutCompat root,
      @NonNull StyleableTextView carPooling, @NonNull StyleableTextView cartype,
      @NonNull StyleableView cartypeDivider,
      @NonNull LinearLayoutCompat challengeSettingsTeams,
      @NonNull StyleableTextView titleCarSettings,
      @NonNull StyleableView titleCarSettingsDividerBottom) {
    this.root = root;
    this.carPooling = carPooling;
    this.cartype = cartype;
    this.cartypeDivider = cartypeDivider;
    this.challengeSettingsTeams = challengeSettingsTeams;
    this.titleCarSettings = titleCarSettings;
    this.titleCarSettingsDividerBottom = titleCarSettingsDividerBottom;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  /**
   * Looks up the views in the order below. The labeled block lets any failed lookup jump straight
   * to the error path, with id still holding the id that failed.
   */
  @NonNull
  public static FragmentMoreBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentMore_carPooling;
      StyleableTextView carPooling = rootView.findViewById(id);
      if (carPooling == null) {
        break missingId;
      }

      id = R.id.fragmentMore_cartype;
      StyleableTextView cartype = rootView.findViewById(id);
      if (cartype == null) {
        break missingId;
      }

      id = R.id.fragmentMore_cartypeDivider;
      StyleableView cartypeDivider = rootView.findViewById(id);
      if (cartypeDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_challengeSettingsTeams;
      LinearLayoutCompat challengeSettingsTeams = rootView.findViewById(id);
      if (challengeSettingsTeams == null) {
        break missingId;
      }

      id = R.id.fragmentMore_title_carsettings;
      StyleableTextView titleCarSettings = rootView.findViewById(id);
      if (titleCarSettings == null) {
        break missingId;
      }

      id = R.id.fragmentMore_title_carsettingsDividerBottom;
      StyleableView titleCarSettingsDividerBottom = rootView.findViewById(id);
      if (titleCarSettingsDividerBottom == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayoutCompat, even when all
      // six children were found.
      return new FragmentMoreBinding2((LinearLayoutCompat) rootView, carPooling, cartype,
          cartypeDivider, challengeSettingsTeams, titleCarSettings, titleCarSettingsDividerBottom);
    }
    // getResourceName gives the full resource name, in the form package:id/fragmentMore_cartype,
    // so the message shows the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
