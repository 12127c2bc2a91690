/*
 * Declares the typed view fields of the home screen and a bindable HomeViewModel slot, including a
 * nested HomeToolbarBinding for the included toolbar. A concrete subclass fills the fields from
 * its mapped view array and implements setViewModel. The static inflate methods route creation
 * through the data-binding library, which chooses the concrete class for the home_activity layout.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableBottomNavigationView;
import com.zenrania.changers.view.customviews.StyleableLinearLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.home.HomeViewModel;

public abstract class HomeActivityBinding extends ViewDataBinding {
  @NonNull
  public final StyleableBottomNavigationView bottomNavView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Typed only as View, so callers that need layout-specific behaviour must cast it.
   */
  @NonNull
  public final View appBarLayout;

  @NonNull
  public final StyleableLinearLayout container;

  @NonNull
  public final AppCompatImageView containerBackground;

  @NonNull
  public final StyleableTextView donationCountTrees;

  @NonNull
  public final AppCompatImageView headerImage;

  @NonNull
  public final FrameLayout bodyFrame;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayoutCompat widgetContainer;

  /**
   * This is a child binding rather than a view, so its variables and pending bindings are driven
   * by this parent binding.
   */
  @NonNull
  public final HomeToolbarBinding toolbar;

  @Bindable
  protected HomeViewModel viewModel;

  protected HomeActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyleableBottomNavigationView bottomNavView, CoordinatorLayout coordinatorLayout,
      View appBarLayout, StyleableLinearLayout container, AppCompatImageView containerBackground,
      StyleableTextView donationCountTrees, AppCompatImageView headerImage,
      FrameLayout bodyFrame, NestedScrollView scrollView, SwipeRefreshLayout swipeRefresh,
      LinearLayoutCompat widgetContainer, HomeToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavView = bottomNavView;
    this.coordinatorLayout = coordinatorLayout;
    this.appBarLayout = appBarLayout;
    this.container = container;
    this.containerBackground = containerBackground;
    this.donationCountTrees = donationCountTrees;
    this.headerImage = headerImage;
    this.bodyFrame = bodyFrame;
    this.scrollView = scrollView;
    this.swipeRefresh = swipeRefresh;
    this.widgetContainer = widgetContainer;
    this.toolbar = toolbar;
  }

  /**
   * Implementations store the model, register it for change notifications and schedule a rebind.
   * Null is accepted.
   */
  public abstract void setViewModel(@Nullable HomeViewModel viewModel);

  @Nullable
  public HomeViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the library's default binding component, so callers do not have to supply one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root in
    // the view hierarchy itself.
    return ViewDataBinding.<HomeActivityBinding>inflateInternal(inflater, R.layout.home_activity, null, false, component);
  }
}
