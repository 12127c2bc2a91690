/*
 * Abstract holder for the duration picker dialog binding. It keeps the two title texts, the hour
 * and minute number pickers and their enclosing layout as final fields, plus a bindable view model
 * that a subclass applies through setViewModel. Both inflate overloads create an instance from
 * R.layout.duration_picker_dialog through ViewDataBinding.inflateInternal.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableNumberPicker;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.shared.DurationPickerViewModel;

public abstract class DurationPickerDialogBinding extends ViewDataBinding {
  @NonNull
  public final StyleableTextView hoursTitle;

  @NonNull
  public final StyleableTextView minutesTitle;

  @NonNull
  public final StyleableNumberPicker hoursPicker;

  @NonNull
  public final StyleableNumberPicker minutesPicker;

  @NonNull
  public final LinearLayout spinnersLayout;

  @Bindable
  protected DurationPickerViewModel mViewModel;

  /**
   * Receives views that the subclass has already resolved. _localFieldCount is the number of
   * observable slots that subclass registers.
   */
  protected DurationPickerDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyleableTextView hoursTitle, StyleableTextView minutesTitle,
      StyleableNumberPicker hoursPicker, StyleableNumberPicker minutesPicker,
      LinearLayout spinnersLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hoursTitle = hoursTitle;
    this.minutesTitle = minutesTitle;
    this.hoursPicker = hoursPicker;
    this.minutesPicker = minutesPicker;
    this.spinnersLayout = spinnersLayout;
  }

  /**
   * Implementations store the model and schedule a rebind. Null is allowed and clears the model.
   */
  public abstract void setViewModel(@Nullable DurationPickerViewModel viewModel);

  @NonNull
  public static DurationPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the data binding default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DurationPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component argument is passed straight through, and attachToRoot keeps its usual
    // LayoutInflater meaning.
    return ViewDataBinding.<DurationPickerDialogBinding>inflateInternal(inflater, R.layout.duration_picker_dialog, root, attachToRoot, component);
  }
}
