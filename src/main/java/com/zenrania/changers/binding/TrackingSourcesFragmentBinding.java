/*
 * Declares the tracking-sources screen binding: a title text view, two child bindings for the
 * option rows, and a bindable TrackingSourcesViewModel slot. setViewModel is left to the concrete
 * class. inflate hands the tracking_sources_fragment layout to the data-binding library, which
 * returns the concrete implementation.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.settings.TrackingSourcesViewModel;

public abstract class TrackingSourcesFragmentBinding extends ViewDataBinding {
  @NonNull
  public final StyleableTextView title;

  /**
   * Both option rows are child bindings, so each row is driven through its own setters rather than
   * through raw views.
   */
  @NonNull
  public final TrackingSourcesBinding firstOption;

  @NonNull
  public final TrackingSourcesBinding secondOption;

  @Bindable
  protected TrackingSourcesViewModel viewModel;

  protected TrackingSourcesFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, StyleableTextView title, TrackingSourcesBinding firstOption,
      TrackingSourcesBinding secondOption) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
  }

  public abstract void setViewModel(@Nullable TrackingSourcesViewModel viewModel);

  @NonNull
  public static TrackingSourcesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using the library's default component. root and attachToRoot follow LayoutInflater
    // rules, so when attachToRoot is true the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TrackingSourcesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TrackingSourcesFragmentBinding>inflateInternal(inflater, R.layout.tracking_sources_fragment, root, attachToRoot, component);
  }
}
