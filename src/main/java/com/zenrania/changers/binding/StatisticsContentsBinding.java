/*
 * Binds the statistics-contents subtree that FragmentStatisticsBinding reaches through its
 * include. Unlike the other bindings here it has no inflate method; it only wraps a view tree
 * inflated elsewhere, so bind is its single entry point. bind checks each view in field order and
 * binds the nested empty view through StatsEmptyViewBinding. It then stores every reference,
 * including the two Guidelines, in final fields.
 */
package com.zenrania.changers.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.github.mikephil.charting.charts.BarChart;

public final class StatisticsContentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Chart view from the imported charting library; this binding only holds the reference and sets
   * no data on it.
   */
  @NonNull
  public final BarChart pageFragmentstatisticsBarChart;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsCo2Balance;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsCo2BalanceLabel;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsCo2Emissions;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsCo2EmissionsLabel;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsCo2Savings;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsCo2SavingsLabel;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsDistance;

  @NonNull
  public final StyleableTextView pageFragmentstatisticsDistanceLabel;

  @NonNull
  public final LinearLayout pageFragmentstatisticsDistancesLayout;

  /**
   * Held as the nested StatsEmptyViewBinding, not as the raw View found under
   * page_fragmentstatistics_emptyView.
   */
  @NonNull
  public final StatsEmptyViewBinding pageFragmentstatisticsEmptyView;

  /**
   * Guidelines draw nothing but are still required, so removing one from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline pageFragmentstatisticsGuideline33;

  @NonNull
  public final Guideline pageFragmentstatisticsGuideline66;

  /**
   * Private, so instances come only from bind, which passes each argument only after finding it.
   */
  private StatisticsContentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BarChart pageFragmentstatisticsBarChart,
      @NonNull StyleableTextView pageFragmentstatisticsCo2Balance,
      @NonNull StyleableTextView pageFragmentstatisticsCo2BalanceLabel,
      @NonNull StyleableTextView pageFragmentstatisticsCo2Emissions,
      @NonNull StyleableTextView pageFragmentstatisticsCo2EmissionsLabel,
      @NonNull StyleableTextView pageFragmentstatisticsCo2Savings,
      @NonNull StyleableTextView pageFragmentstatisticsCo2SavingsLabel,
      @NonNull StyleableTextView pageFragmentstatisticsDistance,
      @NonNull StyleableTextView pageFragmentstatisticsDistanceLabel,
      @NonNull LinearLayout pageFragmentstatisticsDistancesLayout,
      @NonNull StatsEmptyViewBinding pageFragmentstatisticsEmptyView,
      @NonNull Guideline pageFragmentstatisticsGuideline33,
      @NonNull Guideline pageFragmentstatisticsGuideline66) {
    this.rootView = rootView;
    this.pageFragmentstatisticsBarChart = pageFragmentstatisticsBarChart;
    this.pageFragmentstatisticsCo2Balance = pageFragmentstatisticsCo2Balance;
    this.pageFragmentstatisticsCo2BalanceLabel = pageFragmentstatisticsCo2BalanceLabel;
    this.pageFragmentstatisticsCo2Emissions = pageFragmentstatisticsCo2Emissions;
    this.pageFragmentstatisticsCo2EmissionsLabel = pageFragmentstatisticsCo2EmissionsLabel;
    this.pageFragmentstatisticsCo2Savings = pageFragmentstatisticsCo2Savings;
    this.pageFragmentstatisticsCo2SavingsLabel = pageFragmentstatisticsCo2SavingsLabel;
    this.pageFragmentstatisticsDistance = pageFragmentstatisticsDistance;
    this.pageFragmentstatisticsDistanceLabel = pageFragmentstatisticsDistanceLabel;
    this.pageFragmentstatisticsDistancesLayout = pageFragmentstatisticsDistancesLayout;
    this.pageFragmentstatisticsEmptyView = pageFragmentstatisticsEmptyView;
    this.pageFragmentstatisticsGuideline33 = pageFragmentstatisticsGuideline33;
    this.pageFragmentstatisticsGuideline66 = pageFragmentstatisticsGuideline66;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * FragmentStatisticsBinding.bind calls this with the view found under
   * page_fragmentstatistics_statisticsContents, and that view must itself be a ConstraintLayout.
   */
  @NonNull
  public static StatisticsContentsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.page_fragmentstatistics_barChart;
      BarChart pageFragmentstatisticsBarChart = rootView.findViewById(id);
      if (pageFragmentstatisticsBarChart == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_co2Balance;
      StyleableTextView pageFragmentstatisticsCo2Balance = rootView.findViewById(id);
      if (pageFragmentstatisticsCo2Balance == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_co2Balance_label;
      StyleableTextView pageFragmentstatisticsCo2BalanceLabel = rootView.findViewById(id);
      if (pageFragmentstatisticsCo2BalanceLabel == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_co2Emissions;
      StyleableTextView pageFragmentstatisticsCo2Emissions = rootView.findViewById(id);
      if (pageFragmentstatisticsCo2Emissions == null) {
        break missingId;
      }

      // The label ids mix styles, co2Balance_label against co2EmissionsLabel and co2SavingsLabel.
      // Each R.id name here must match the layout exactly, so renaming either side breaks this
      // lookup.
      id = R.id.page_fragmentstatistics_co2EmissionsLabel;
      StyleableTextView pageFragmentstatisticsCo2EmissionsLabel = rootView.findViewById(id);
      if (pageFragmentstatisticsCo2EmissionsLabel == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_co2Savings;
      StyleableTextView pageFragmentstatisticsCo2Savings = rootView.findViewById(id);
      if (pageFragmentstatisticsCo2Savings == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_co2SavingsLabel;
      StyleableTextView pageFragmentstatisticsCo2SavingsLabel = rootView.findViewById(id);
      if (pageFragmentstatisticsCo2SavingsLabel == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_distance;
      StyleableTextView pageFragmentstatisticsDistance = rootView.findViewById(id);
      if (pageFragmentstatisticsDistance == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_distance_label;
      StyleableTextView pageFragmentstatisticsDistanceLabel = rootView.findViewById(id);
      if (pageFragmentstatisticsDistanceLabel == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_distancesLayout;
      LinearLayout pageFragmentstatisticsDistancesLayout = rootView.findViewById(id);
      if (pageFragmentstatisticsDistancesLayout == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_emptyView;
      View pageFragmentstatisticsEmptyView = rootView.findViewById(id);
      if (pageFragmentstatisticsEmptyView == null) {
        break missingId;
      }
      // The nested empty view is bound before the guideline checks; if that call throws, its
      // exception reaches the caller instead of the missing-id message below.
      StatsEmptyViewBinding binding_pageFragmentstatisticsEmptyView = StatsEmptyViewBinding.bind(pageFragmentstatisticsEmptyView);

      id = R.id.page_fragmentstatistics_guideline33;
      Guideline pageFragmentstatisticsGuideline33 = rootView.findViewById(id);
      if (pageFragmentstatisticsGuideline33 == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_guideline66;
      Guideline pageFragmentstatisticsGuideline66 = rootView.findViewById(id);
      if (pageFragmentstatisticsGuideline66 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new StatisticsContentsBinding((ConstraintLayout) rootView,
          pageFragmentstatisticsBarChart, pageFragmentstatisticsCo2Balance,
          pageFragmentstatisticsCo2BalanceLabel, pageFragmentstatisticsCo2Emissions,
          pageFragmentstatisticsCo2EmissionsLabel, pageFragmentstatisticsCo2Savings,
          pageFragmentstatisticsCo2SavingsLabel, pageFragmentstatisticsDistance,
          pageFragmentstatisticsDistanceLabel, pageFragmentstatisticsDistancesLayout,
          binding_pageFragmentstatisticsEmptyView, pageFragmentstatisticsGuideline33,
          pageFragmentstatisticsGuideline66);
    }
    // Example: if only page_fragmentstatistics_distance_label is absent, the first eight lookups
    // pass and id holds that label's id at the break. The message then ends with
    // id/page_fragmentstatistics_distance_label, and it also surfaces from
    // FragmentStatisticsBinding.bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
