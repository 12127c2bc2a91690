/*
 * Binds the fragment_info layout, whose root is a NestedScrollView, to four typed child fields.
 * inflate creates the tree detached, attaches it only on request, and then calls bind. bind looks
 * up the close, copy, picture and title views in that order. The holder is built only after all
 * four are found; otherwise the first missing ID is reported through a NullPointerException, so no
 * field of a returned instance is null.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class InfoFragmentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final StyleableImageButton infofragmentClose;

  @NonNull
  public final StyleableTextView infofragmentCopy;

  @NonNull
  public final ImageView infofragmentPicture;

  @NonNull
  public final StyleableTextView infofragmentTitle;

  private InfoFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull StyleableImageButton infofragmentClose,
      @NonNull StyleableTextView infofragmentCopy, @NonNull ImageView infofragmentPicture,
      @NonNull StyleableTextView infofragmentTitle) {
    this.rootView = rootView;
    this.infofragmentClose = infofragmentClose;
    this.infofragmentCopy = infofragmentCopy;
    this.infofragmentPicture = infofragmentPicture;
    this.infofragmentTitle = infofragmentTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so it is added to parent at most once, in the branch below.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each null lookup jump to the error path while id keeps the ID that
    // failed.
    missingId: {
      id = R.id.infofragment_close;
      StyleableImageButton infofragmentClose = rootView.findViewById(id);
      if (infofragmentClose == null) {
        break missingId;
      }

      id = R.id.infofragment_copy;
      StyleableTextView infofragmentCopy = rootView.findViewById(id);
      if (infofragmentCopy == null) {
        break missingId;
      }

      id = R.id.infofragment_picture;
      // Typed as a plain ImageView, so any ImageView subclass at infofragment_picture also
      // satisfies the lookup.
      ImageView infofragmentPicture = rootView.findViewById(id);
      if (infofragmentPicture == null) {
        break missingId;
      }

      id = R.id.infofragment_title;
      StyleableTextView infofragmentTitle = rootView.findViewById(id);
      if (infofragmentTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView and fails with
      // ClassCastException otherwise, after every child lookup has already succeeded.
      return new InfoFragmentBinding((NestedScrollView) rootView, infofragmentClose,
          infofragmentCopy, infofragmentPicture, infofragmentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
