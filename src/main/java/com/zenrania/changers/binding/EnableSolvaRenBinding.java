/*
 * Wraps an enable_solva_ren view tree in typed fields: three texts, the activate and skip buttons
 * and a progress bar. inflate builds the tree from the layout and hands it to bind, which finds
 * each view by id in a fixed order. It stops with a NullPointerException naming the first id it
 * cannot find, so a binding is only created when all six children exist.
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
 * Holds the views of enable_solva_ren: the automatic-tracking prompt with its activate and skip buttons.
 */
public final class EnableSolvaRenBinding implements ViewBinding {
  /**
   * The root that bind was given, already cast to LinearLayout; getRoot returns this same object
   * on every call.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView titleView;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView infoView;

  /**
   * A text view of its own, separate from infoView, so the code that holds the binding can fill or
   * hide it without touching the main prompt text.
   */
  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView coinMessageView;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableButton activateButton;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableButton skipButton;

  /**
   * The progress bar must exist in the layout like every other child. Whether and when it shows is
   * set by the code that holds the binding.
   */
  @NonNull
  public final android.widget.ProgressBar progressBar;

  private EnableSolvaRenBinding(@NonNull android.widget.LinearLayout rootView,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView titleView,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView infoView,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView coinMessageView,
      @NonNull com.zenrania.changers.view.customviews.StyleableButton activateButton,
      @NonNull com.zenrania.changers.view.customviews.StyleableButton skipButton,
      @NonNull android.widget.ProgressBar progressBar) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.infoView = infoView;
    this.coinMessageView = coinMessageView;
    this.activateButton = activateButton;
    this.skipButton = skipButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnableSolvaRenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnableSolvaRenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is always false in the inflate call, so the inflated root is returned rather than the
    // parent. attachToParent adds it afterwards, and then parent must not be null.
    View root = inflater.inflate(R.layout.enable_solva_ren, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnableSolvaRenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id first, so a break leaves id holding the view that was missing;
    // later lookups are skipped, and only the first gap is reported.
    missingId: {
      id = R.id.titleView;
      // findChildViewById returns a View subtype chosen by the assignment. A view with this id but
      // of another class throws ClassCastException here, not the missing-view error.
      com.zenrania.changers.view.customviews.StyleableTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.infoView;
      com.zenrania.changers.view.customviews.StyleableTextView infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.coinMessageView;
      com.zenrania.changers.view.customviews.StyleableTextView coinMessageView = ViewBindings.findChildViewById(rootView, id);
      if (coinMessageView == null) {
        break missingId;
      }

      id = R.id.activateButton;
      com.zenrania.changers.view.customviews.StyleableButton activateButton = ViewBindings.findChildViewById(rootView, id);
      if (activateButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      com.zenrania.changers.view.customviews.StyleableButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, the same type getRoot declares.
      return new EnableSolvaRenBinding((android.widget.LinearLayout) rootView, titleView, infoView, coinMessageView, activateButton, skipButton, progressBar);
    }
    // For example, if only progressBar is absent, the five earlier lookups succeed, id is
    // R.id.progressBar and the message names ":id/progressBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
