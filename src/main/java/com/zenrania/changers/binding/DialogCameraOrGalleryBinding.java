/*
 * Wraps the camera-or-gallery dialog layout. inflate builds the view tree from the layout resource
 * and hands its root to bind, which looks up the four required children by ID and stores them in
 * an immutable holder. If any child is missing, construction stops with an exception that names
 * the missing resource. A caller therefore gets either every reference non-null or no instance at
 * all.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableView;

public final class DialogCameraOrGalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final StyleableTextView dialogCameraOrGalleryPickFromLibrary;

  @NonNull
  public final StyleableTextView dialogCameraOrGalleryRemovePhoto;

  @NonNull
  public final StyleableView dialogCameraOrGalleryRemovePhotoDivider;

  @NonNull
  public final StyleableTextView dialogCameraOrGalleryTakePhoto;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null before this runs.
   */
  private DialogCameraOrGalleryBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull StyleableTextView dialogCameraOrGalleryPickFromLibrary,
      @NonNull StyleableTextView dialogCameraOrGalleryRemovePhoto,
      @NonNull StyleableView dialogCameraOrGalleryRemovePhotoDivider,
      @NonNull StyleableTextView dialogCameraOrGalleryTakePhoto) {
    this.rootView = rootView;
    this.dialogCameraOrGalleryPickFromLibrary = dialogCameraOrGalleryPickFromLibrary;
    this.dialogCameraOrGalleryRemovePhoto = dialogCameraOrGalleryRemovePhoto;
    this.dialogCameraOrGalleryRemovePhotoDivider = dialogCameraOrGalleryRemovePhotoDivider;
    this.dialogCameraOrGalleryTakePhoto = dialogCameraOrGalleryTakePhoto;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCameraOrGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout parameters and
    // attaching is done below only when asked. A null parent with attachToParent true fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_cameraorgallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraOrGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so breaking out of this labeled block leaves id
    // naming exactly the view that was not found. Lookups run in a fixed order and stop at the
    // first absent view.
    missingId: {
      id = R.id.dialog_cameraOrGallery_pickFromLibrary;
      StyleableTextView dialogCameraOrGalleryPickFromLibrary = rootView.findViewById(id);
      if (dialogCameraOrGalleryPickFromLibrary == null) {
        break missingId;
      }

      id = R.id.dialog_cameraOrGallery_removePhoto;
      StyleableTextView dialogCameraOrGalleryRemovePhoto = rootView.findViewById(id);
      if (dialogCameraOrGalleryRemovePhoto == null) {
        break missingId;
      }

      id = R.id.dialog_cameraOrGallery_removePhotoDivider;
      StyleableView dialogCameraOrGalleryRemovePhotoDivider = rootView.findViewById(id);
      if (dialogCameraOrGalleryRemovePhotoDivider == null) {
        break missingId;
      }

      id = R.id.dialog_cameraOrGallery_takePhoto;
      StyleableTextView dialogCameraOrGalleryTakePhoto = rootView.findViewById(id);
      if (dialogCameraOrGalleryTakePhoto == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayoutCompat; a root of any other type throws
      // ClassCastException here.
      return new DialogCameraOrGalleryBinding((LinearLayoutCompat) rootView,
          dialogCameraOrGalleryPickFromLibrary, dialogCameraOrGalleryRemovePhoto,
          dialogCameraOrGalleryRemovePhotoDivider, dialogCameraOrGalleryTakePhoto);
    }
    // Turns the numeric ID into its resource name so the error message shows a readable identifier
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
