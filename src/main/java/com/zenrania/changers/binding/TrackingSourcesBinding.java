/*
 * Abstract data-binding holder for a row that shows a text entry with a checkbox, subtext, icon,
 * settings button and progress bar. Unlike the ViewBinding classes, it receives its views through
 * the constructor instead of looking them up. It declares three bindable variables, an enabled
 * flag, a loading flag and a TrackingOptionViewModel. A concrete subclass has to implement the
 * setters that store them and refresh the bound views.
 */
package com.zenrania.changers.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.view.customviews.StyleableCheckBox;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.settings.TrackingSourcesViewModel;

public abstract class TrackingSourcesBinding extends ViewDataBinding {
  @NonNull
  public final StyleableTextView checkEntry;

  @NonNull
  public final StyleableCheckBox checkEntryCheckbox;

  @NonNull
  public final StyleableTextView checkEntrySubtext;

  @NonNull
  public final AppCompatImageView checkEntryIcon;

  @NonNull
  public final StyleableImageButton checkEntrySettings;

  @NonNull
  public final ProgressBar checkEntryProgressBar;

  /**
   * Boxed Boolean rather than boolean, so the variable can hold null, which the nullable setters
   * accept.
   */
  @Bindable
  protected Boolean mIsEnabled;

  @Bindable
  protected Boolean mIsLoading;

  @Bindable
  protected TrackingSourcesViewModel.TrackingOptionViewModel mViewModel;

  /**
   * _localFieldCount goes straight to ViewDataBinding; each view argument is stored as given, with
   * no lookup and no null check in this constructor.
   */
  protected TrackingSourcesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyleableTextView checkEntry, StyleableCheckBox checkEntryCheckbox,
      StyleableTextView checkEntrySubtext, AppCompatImageView checkEntryIcon,
      StyleableImageButton checkEntrySettings, ProgressBar checkEntryProgressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkEntry = checkEntry;
    this.checkEntryCheckbox = checkEntryCheckbox;
    this.checkEntrySubtext = checkEntrySubtext;
    this.checkEntryIcon = checkEntryIcon;
    this.checkEntrySettings = checkEntrySettings;
    this.checkEntryProgressBar = checkEntryProgressBar;
  }

  /**
   * Each setter accepts null, so a subclass's binding expressions have to handle a null flag or a
   * null view model.
   */
  public abstract void setEnabled(@Nullable Boolean isEnabled);

  public abstract void setLoading(@Nullable Boolean isLoading);

  public abstract void setViewModel(
      @Nullable TrackingSourcesViewModel.TrackingOptionViewModel viewModel);
}
