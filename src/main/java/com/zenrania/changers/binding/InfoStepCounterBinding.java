/*
 * Binds the fragment_info_stepcounter layout, whose root is a LinearLayout, to its message and
 * title text views. inflate inflates detached, adds the root to parent when asked, and calls bind.
 * bind looks up the message first, then the title, and builds the holder only if both exist.
 * Otherwise it throws a NullPointerException naming the missing ID.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class InfoStepCounterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StyleableTextView fragmentInfoStepCounterMessage;

  @NonNull
  public final StyleableTextView fragmentInfoStepCounterTitle;

  private InfoStepCounterBinding(@NonNull LinearLayout rootView,
      @NonNull StyleableTextView fragmentInfoStepCounterMessage,
      @NonNull StyleableTextView fragmentInfoStepCounterTitle) {
    this.rootView = rootView;
    this.fragmentInfoStepCounterMessage = fragmentInfoStepCounterMessage;
    this.fragmentInfoStepCounterTitle = fragmentInfoStepCounterTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoStepCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation, so the explicit add below is the only place it
    // joins parent.
    View root = inflater.inflate(R.layout.fragment_info_stepcounter, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoStepCounterBinding bind(@NonNull View rootView) {
    int id;
    // If both views are missing, the error names fragment_infoStepCounter_message, because that
    // lookup runs first and breaks out before the title is tried.
    missingId: {
      id = R.id.fragment_infoStepCounter_message;
      StyleableTextView fragmentInfoStepCounterMessage = rootView.findViewById(id);
      if (fragmentInfoStepCounterMessage == null) {
        break missingId;
      }

      id = R.id.fragment_infoStepCounter_title;
      StyleableTextView fragmentInfoStepCounterTitle = rootView.findViewById(id);
      if (fragmentInfoStepCounterTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and throws ClassCastException for
      // any other type.
      return new InfoStepCounterBinding((LinearLayout) rootView, fragmentInfoStepCounterMessage,
          fragmentInfoStepCounterTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
