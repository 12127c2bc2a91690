/*
 * Wraps a manual_entry view tree in typed fields: the title, an expand button, a tab row and a
 * view pager. inflate builds the tree from the layout and passes its root to bind, which resolves
 * the four children by id and builds the binding only if every one is found. Otherwise bind throws
 * a NullPointerException that names the missing id.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrania.changers.allianz.R;

/**
 * Holds the views of manual_entry: the title, the expand button and the transport tabs over their pages.
 */
public final class ManualEntryBinding implements ViewBinding {
  /**
   * The root given to bind, cast to LinearLayout; getRoot hands back this object and never a copy.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView viewManualentryTitle;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableImageButton viewManualentryExpandButton;

  /**
   * The tab row and the pager are bound as separate fields; linking tabs to pages is left to the
   * code that holds the binding.
   */
  @NonNull
  public final com.google.android.material.tabs.TabLayout viewManualentryTabLayout;

  @NonNull
  public final androidx.viewpager.widget.ViewPager viewManualentryViewPager;

  private ManualEntryBinding(@NonNull android.widget.LinearLayout rootView,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView viewManualentryTitle,
      @NonNull com.zenrania.changers.view.customviews.StyleableImageButton viewManualentryExpandButton,
      @NonNull com.google.android.material.tabs.TabLayout viewManualentryTabLayout,
      @NonNull androidx.viewpager.widget.ViewPager viewManualentryViewPager) {
    this.rootView = rootView;
    this.viewManualentryTitle = viewManualentryTitle;
    this.viewManualentryExpandButton = viewManualentryExpandButton;
    this.viewManualentryTabLayout = viewManualentryTabLayout;
    this.viewManualentryViewPager = viewManualentryViewPager;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no layout params from a container until someone
    // adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualEntryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params during inflation. The returned root is always the
    // inflated view, and attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.manual_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualEntryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump past the constructor to the error path with
    // id still set.
    missingId: {
      id = R.id.view_manualentry_title;
      com.zenrania.changers.view.customviews.StyleableTextView viewManualentryTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewManualentryTitle == null) {
        break missingId;
      }

      id = R.id.view_manualentry_expandButton;
      com.zenrania.changers.view.customviews.StyleableImageButton viewManualentryExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (viewManualentryExpandButton == null) {
        break missingId;
      }

      id = R.id.view_manualentry_tabLayout;
      // The lookup type decides the class the found view must have; a view with this id that is
      // not a TabLayout throws ClassCastException.
      com.google.android.material.tabs.TabLayout viewManualentryTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewManualentryTabLayout == null) {
        break missingId;
      }

      id = R.id.view_manualentry_viewPager;
      androidx.viewpager.widget.ViewPager viewManualentryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewManualentryViewPager == null) {
        break missingId;
      }

      // All four children were found; the root must also be a LinearLayout, or this cast throws.
      return new ManualEntryBinding((android.widget.LinearLayout) rootView, viewManualentryTitle, viewManualentryExpandButton, viewManualentryTabLayout, viewManualentryViewPager);
    }
    // If, say, the pager is missing, id is view_manualentry_viewPager and the message ends in
    // ":id/view_manualentry_viewPager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
