/*
 * Binds the kudos preview layout, a ConstraintLayout holding an avatar, a message, a preview image
 * and a user name. inflate builds the tree and hands its root to bind. bind finds the four
 * children in order and throws at the first missing one. Otherwise it builds a binding whose
 * getRoot returns the ConstraintLayout.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.shared.AvatarView;

public final class SendKudosPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final StyleableTextView message;

  @NonNull
  public final AppCompatImageView previewImage;

  @NonNull
  public final StyleableTextView userName;

  private SendKudosPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull AvatarView avatar,
      @NonNull StyleableTextView message, @NonNull AppCompatImageView previewImage,
      @NonNull StyleableTextView userName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.message = message;
    this.previewImage = previewImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendKudosPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view the layout root; when attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.sendkudos_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendKudosPreviewBinding bind(@NonNull View rootView) {
    int id;
    // If only the preview image is missing, avatar and message are found, id ends at
    // kudos_picktheme_previewImage, and the message names it; userName is never looked up.
    missingId: {
      id = R.id.kudos_picktheme_avatar;
      AvatarView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.kudos_picktheme_message;
      StyleableTextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.kudos_picktheme_previewImage;
      AppCompatImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.kudos_picktheme_user;
      StyleableTextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or ClassCastException is
      // thrown.
      return new SendKudosPreviewBinding((ConstraintLayout) rootView, avatar, message, previewImage,
          userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
