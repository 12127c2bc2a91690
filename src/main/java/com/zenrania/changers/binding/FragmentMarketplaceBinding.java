/*
 * Wraps the marketplace screen's view tree, rooted in a LinearLayoutCompat, and exposes its eleven
 * child views as non-null public fields. These are three StyleableCheckButton switches, the text,
 * image and layout views for coin name, balance and kudos, a SwipeRefreshLayout and a ViewPager.
 * inflate creates the tree from R.layout.fragment_marketplace and defers to bind. bind resolves
 * the children by id one after another and fails on the first absent one. An instance keeps no
 * state beyond these references.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableCheckButton;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableLinearLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class FragmentMarketplaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final StyleableTextView coinsName;

  @NonNull
  public final StyleableCheckButton lotsSwitch;

  @NonNull
  public final StyleableCheckButton offersSwitch;

  @NonNull
  public final StyleableTextView recoinsBalance;

  @NonNull
  public final AppCompatImageView recoinsBalanceLabel;

  @NonNull
  public final StyleableLinearLayout recoinsBalanceLayout;

  @NonNull
  public final StyleableImageButton sendKudosIcon;

  @NonNull
  public final StyleableTextView sendKudosText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final StyleableCheckButton vouchersSwitch;

  /**
   * Only bind calls this, and only once all eleven lookups have returned non-null views.
   */
  private FragmentMarketplaceBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull StyleableTextView coinsName, @NonNull StyleableCheckButton lotsSwitch,
      @NonNull StyleableCheckButton offersSwitch, @NonNull StyleableTextView recoinsBalance,
      @NonNull AppCompatImageView recoinsBalanceLabel,
      @NonNull StyleableLinearLayout recoinsBalanceLayout,
      @NonNull StyleableImageButton sendKudosIcon, @NonNull StyleableTextView sendKudosText,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ViewPager viewPager,
      @NonNull StyleableCheckButton vouchersSwitch) {
    this.rootView = rootView;
    this.coinsName = coinsName;
    this.lotsSwitch = lotsSwitch;
    this.offersSwitch = offersSwitch;
    this.recoinsBalance = recoinsBalance;
    this.recoinsBalanceLabel = recoinsBalanceLabel;
    this.recoinsBalanceLayout = recoinsBalanceLayout;
    this.sendKudosIcon = sendKudosIcon;
    this.sendKudosText = sendKudosText;
    this.swipeRefresh = swipeRefresh;
    this.viewPager = viewPager;
    this.vouchersSwitch = vouchersSwitch;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // The returned LinearLayoutCompat is the same object bind received, narrowed by the cast
    // there.
    return rootView;
  }

  @NonNull
  public static FragmentMarketplaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, and attaching is done by hand below, so bind
    // always receives the new root and never parent.
    View root = inflater.inflate(R.layout.fragment_marketplace, parent, false);
    if (attachToParent) {
      // Requesting attachment with a null parent throws NullPointerException here, despite the
      // @Nullable on parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMarketplaceBinding bind(@NonNull View rootView) {
    // The id of the first view that cannot be found is reported.
    int id;
    // Lookups run in field order, and each one sets id before searching. The block is left only by
    // a break, with id holding the first missing view's id, or by the return once all are found.
    missingId: {
      id = R.id.fragment_marketplace_coinsName;
      StyleableTextView coinsName = rootView.findViewById(id);
      if (coinsName == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_lotsSwitch;
      StyleableCheckButton lotsSwitch = rootView.findViewById(id);
      if (lotsSwitch == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_offersSwitch;
      StyleableCheckButton offersSwitch = rootView.findViewById(id);
      if (offersSwitch == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_recoinsBalance;
      StyleableTextView recoinsBalance = rootView.findViewById(id);
      if (recoinsBalance == null) {
        break missingId;
      }

      // recoinsBalanceLabel is an AppCompatImageView, not a text view. findViewById is generic, so
      // a view of another class under this id fails with ClassCastException on this assignment
      // rather than yielding null.
      id = R.id.fragment_marketplace_recoinsBalanceLabel;
      AppCompatImageView recoinsBalanceLabel = rootView.findViewById(id);
      if (recoinsBalanceLabel == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_recoinsBalanceLayout;
      StyleableLinearLayout recoinsBalanceLayout = rootView.findViewById(id);
      if (recoinsBalanceLayout == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_sendKudosIcon;
      StyleableImageButton sendKudosIcon = rootView.findViewById(id);
      if (sendKudosIcon == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_sendKudosText;
      StyleableTextView sendKudosText = rootView.findViewById(id);
      if (sendKudosText == null) {
        break missingId;
      }

      // The field swipeRefresh is filled from id fragment_marketplace_swipeRefreshLayout; the
      // names differ, so match on the id when editing the layout.
      id = R.id.fragment_marketplace_swipeRefreshLayout;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_viewpager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.fragment_marketplace_vouchersSwitch;
      StyleableCheckButton vouchersSwitch = rootView.findViewById(id);
      if (vouchersSwitch == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayoutCompat; a different root type throws
      // ClassCastException here, after all children were found.
      return new FragmentMarketplaceBinding((LinearLayoutCompat) rootView, coinsName, lotsSwitch,
          offersSwitch, recoinsBalance, recoinsBalanceLabel, recoinsBalanceLayout, sendKudosIcon,
          sendKudosText, swipeRefresh, viewPager, vouchersSwitch);
    }
    // The exception carries the resource name of the id that broke the block, e.g. the vouchers
    // switch's id if it alone is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
