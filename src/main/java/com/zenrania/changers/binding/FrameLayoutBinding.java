package com.zenrania.changers.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for a layout whose only bound view is its FrameLayout root.
 */
public final class FrameLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  private FrameLayoutBinding(@NonNull FrameLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * No child views are looked up. The only failures are a null view or a non-FrameLayout view,
   * which throws ClassCastException.
   */
  @NonNull
  public static FrameLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new FrameLayoutBinding((FrameLayout) rootView);
  }
}
