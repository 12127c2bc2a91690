/*
 * Binds the fragment_info_home layout, whose root is a NestedScrollView, to three typed children.
 * inflate inflates detached, optionally adds the root to parent, and then defers to bind. bind
 * finds the children in a fixed order and constructs the holder only when all are present. When
 * one is missing, bind throws a NullPointerException with that ID's resource name.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class InfoHomeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The field name does not follow the ID it is read from, fragment_co2Balance_linearLayout, so
   * searches for one will not find the other.
   */
  @NonNull
  public final LinearLayout co2BalanceListDescription;

  @NonNull
  public final StyleableTextView fragmentInfoHomeTitle;

  @NonNull
  public final StyleableTextView infoHomeDescription;

  private InfoHomeBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout co2BalanceListDescription,
      @NonNull StyleableTextView fragmentInfoHomeTitle,
      @NonNull StyleableTextView infoHomeDescription) {
    this.rootView = rootView;
    this.co2BalanceListDescription = co2BalanceListDescription;
    this.fragmentInfoHomeTitle = fragmentInfoHomeTitle;
    this.infoHomeDescription = infoHomeDescription;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation means parent only provides layout params; adding to it happens explicitly
    // below.
    View root = inflater.inflate(R.layout.fragment_info_home, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoHomeBinding bind(@NonNull View rootView) {
    int id;
    // A null result at any step breaks out of the block with id left at the ID that was not found.
    missingId: {
      id = R.id.fragment_co2Balance_linearLayout;
      LinearLayout co2BalanceListDescription = rootView.findViewById(id);
      if (co2BalanceListDescription == null) {
        break missingId;
      }

      id = R.id.fragment_infoHome_title;
      StyleableTextView fragmentInfoHomeTitle = rootView.findViewById(id);
      if (fragmentInfoHomeTitle == null) {
        break missingId;
      }

      id = R.id.info_home_description;
      StyleableTextView infoHomeDescription = rootView.findViewById(id);
      if (infoHomeDescription == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView.
      return new InfoHomeBinding((NestedScrollView) rootView, co2BalanceListDescription,
          fragmentInfoHomeTitle, infoHomeDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
