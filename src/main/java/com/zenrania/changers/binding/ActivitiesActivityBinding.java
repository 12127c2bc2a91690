/*
 * View binding for the activitieslist_activity layout. inflate builds the view tree and passes it
 * to bind, which finds the content frame and the toolbar, wraps the toolbar in its own
 * ToolbarBinding and keeps those references in final fields.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;

public final class ActivitiesActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout activityActivitiesContent;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivitiesActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout activityActivitiesContent, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.activityActivitiesContent = activityActivitiesContent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitiesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is nothing to attach to, so attach is always false here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitiesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the root afterwards makes sure bind receives
    // the new root rather than the parent. An attachToParent of true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activitieslist_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitiesActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.activity_activities_content;
      FrameLayout activityActivitiesContent = rootView.findViewById(id);
      if (activityActivitiesContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout, so its children are resolved by ToolbarBinding.bind,
      // and any exception from that call reaches the caller unchanged.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivitiesActivityBinding((LinearLayout) rootView, activityActivitiesContent,
          binding_toolbar);
    }
    // id still holds the failed lookup. If only the toolbar is absent, for example, it holds
    // R.id.toolbar, and getResourceName turns that into its package:type/entry text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
