/*
 * Holds typed references to the five views of a banner layout and a bindable slot for its view
 * model. A subclass passes in views it has already located, and the constructor stores each one
 * once so callers can reach every widget directly.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel;
import com.zenrania.changers.view.customviews.StyleableFrameLayout;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public abstract class AwrBannerBinding extends ViewDataBinding {
  @NonNull
  public final StyleableImageButton closeButton;

  @NonNull
  public final StyleableImageButton nextButton;

  @NonNull
  public final StyleableTextView titleText;

  @NonNull
  public final StyleableTextView subtitleText;

  @NonNull
  public final StyleableFrameLayout bannerFrame;

  @Bindable
  protected AwrBannerViewModel mViewModel;

  protected AwrBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyleableImageButton closeButton, StyleableImageButton nextButton,
      StyleableTextView titleText, StyleableTextView subtitleText,
      StyleableFrameLayout bannerFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.nextButton = nextButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.bannerFrame = bannerFrame;
  }
}
