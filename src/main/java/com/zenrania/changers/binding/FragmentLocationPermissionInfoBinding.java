/*
 * Holds typed, non-null references to the six text views of the location-permission info layout,
 * whose root is a ScrollView. inflate builds the tree from
 * R.layout.fragment_location_permission_info and passes it to bind. bind looks each child up by id
 * in a fixed order. It either returns the holder or throws, naming the first id it could not find.
 * Callers read the public final fields and use getRoot as the screen's content view.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class FragmentLocationPermissionInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final StyleableTextView howToLabel;

  @NonNull
  public final StyleableTextView intro;

  @NonNull
  public final StyleableTextView title;

  @NonNull
  public final StyleableTextView step1Text;

  @NonNull
  public final StyleableTextView step2Text;

  @NonNull
  public final StyleableTextView step3Text;

  private FragmentLocationPermissionInfoBinding(@NonNull ScrollView rootView,
      @NonNull StyleableTextView howToLabel, @NonNull StyleableTextView intro,
      @NonNull StyleableTextView title, @NonNull StyleableTextView step1Text,
      @NonNull StyleableTextView step2Text, @NonNull StyleableTextView step3Text) {
    this.rootView = rootView;
    this.howToLabel = howToLabel;
    this.intro = intro;
    this.title = title;
    this.step1Text = step1Text;
    this.step2Text = step2Text;
    this.step3Text = step3Text;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationPermissionInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater give the root layout params suited to
    // parent, while the call still returns the inflated root itself rather than parent.
    View root = inflater.inflate(R.layout.fragment_location_permission_info, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with null this dereference throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationPermissionInfoBinding bind(@NonNull View rootView) {
    // The id of the first view that cannot be found is reported.
    int id;
    // Each lookup stores its id first, so breaking out leaves id naming the view that failed; e.g.
    // if only intro is absent, id holds fragment_locationPermissionInfo_intro when control reaches
    // the message below.
    missingId: {
      id = R.id.fragment_locationPermissionInfo_howToLabel;
      StyleableTextView howToLabel = rootView.findViewById(id);
      if (howToLabel == null) {
        break missingId;
      }

      id = R.id.fragment_locationPermissionInfo_intro;
      StyleableTextView intro = rootView.findViewById(id);
      if (intro == null) {
        break missingId;
      }

      id = R.id.fragment_locationPermissionInfo_title;
      StyleableTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.fragmentLocationPermissions_step1_textView;
      StyleableTextView step1Text = rootView.findViewById(id);
      if (step1Text == null) {
        break missingId;
      }

      id = R.id.fragmentLocationPermissions_step2_textView;
      StyleableTextView step2Text = rootView.findViewById(id);
      if (step2Text == null) {
        break missingId;
      }

      id = R.id.fragmentLocationPermissions_step3_textView;
      StyleableTextView step3Text = rootView.findViewById(id);
      if (step3Text == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a ScrollView; otherwise it throws
      // ClassCastException even though every child was found.
      return new FragmentLocationPermissionInfoBinding((ScrollView) rootView, howToLabel, intro,
          title, step1Text, step2Text, step3Text);
    }
    // getResourceName gives the full package:type/entry name, so the message pinpoints the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
