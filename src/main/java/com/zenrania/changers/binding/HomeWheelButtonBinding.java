/*
 * Holds typed references to the three children of the home_wheel_button layout, whose root is a
 * FrameLayout. inflate builds the view tree from the layout resource and passes it to bind. bind
 * looks up each child by ID in a fixed order and creates the holder only once all three are found.
 * A missing child stops the lookup at that ID and becomes a NullPointerException that names the
 * resource, so a caller gets either a binding with every field set or an exception.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public final class HomeWheelButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View homeButtonBackground;

  @NonNull
  public final ImageView homeButtonImage;

  @NonNull
  public final CircularProgressView homeButtonProgressBar;

  private HomeWheelButtonBinding(@NonNull FrameLayout rootView,
      @NonNull View homeButtonBackground, @NonNull ImageView homeButtonImage,
      @NonNull CircularProgressView homeButtonProgressBar) {
    this.rootView = rootView;
    this.homeButtonBackground = homeButtonBackground;
    this.homeButtonImage = homeButtonImage;
    this.homeButtonProgressBar = homeButtonProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWheelButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply the root's layout params, but
    // leaves adding it to the code below; passing true here as well would add the root twice.
    View root = inflater.inflate(R.layout.home_wheel_button, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so that case needs a non-null parent even though
      // the parameter is marked nullable.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWheelButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the ID that was not
    // found, and the code after the block reports that ID.
    missingId: {
      id = R.id.homeButton_background;
      View homeButtonBackground = rootView.findViewById(id);
      if (homeButtonBackground == null) {
        break missingId;
      }

      id = R.id.homeButton_image;
      ImageView homeButtonImage = rootView.findViewById(id);
      if (homeButtonImage == null) {
        break missingId;
      }

      id = R.id.homeButton_progressBar;
      CircularProgressView homeButtonProgressBar = rootView.findViewById(id);
      if (homeButtonProgressBar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type fails here
      // with ClassCastException.
      return new HomeWheelButtonBinding((FrameLayout) rootView, homeButtonBackground,
          homeButtonImage, homeButtonProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
