/*
 * View binding for the fragment_statistics layout, whose root is a SwipeRefreshLayout. inflate
 * creates the tree and hands it to bind. bind looks up the banner, both segmented groups and the
 * statistics-contents include, and binds the include through StatisticsContentsBinding. The
 * resulting instance exposes these views, and the nested binding, as final fields.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableCheckButtonGroup;
import com.zenrania.changers.view.stats.StatisticsBanner;

public final class FragmentStatisticsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final StatisticsBanner pageFragmentstatisticsActivitiesBanner;

  @NonNull
  public final StyleableCheckButtonGroup pageFragmentstatisticsSegmentedGroup;

  @NonNull
  public final StatisticsContentsBinding pageFragmentstatisticsStatisticsContents;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final StyleableCheckButtonGroup pageFragmentstatisticsYearSegmentedGroup;

  private FragmentStatisticsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull StatisticsBanner pageFragmentstatisticsActivitiesBanner,
      @NonNull StyleableCheckButtonGroup pageFragmentstatisticsSegmentedGroup,
      @NonNull StatisticsContentsBinding pageFragmentstatisticsStatisticsContents,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull StyleableCheckButtonGroup pageFragmentstatisticsYearSegmentedGroup) {
    this.rootView = rootView;
    this.pageFragmentstatisticsActivitiesBanner = pageFragmentstatisticsActivitiesBanner;
    this.pageFragmentstatisticsSegmentedGroup = pageFragmentstatisticsSegmentedGroup;
    this.pageFragmentstatisticsStatisticsContents = pageFragmentstatisticsStatisticsContents;
    this.refreshLayout = refreshLayout;
    this.pageFragmentstatisticsYearSegmentedGroup = pageFragmentstatisticsYearSegmentedGroup;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the inflated root. An attachToParent of true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.page_fragmentstatistics_activities_banner;
      StatisticsBanner pageFragmentstatisticsActivitiesBanner = rootView.findViewById(id);
      if (pageFragmentstatisticsActivitiesBanner == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_segmentedGroup;
      StyleableCheckButtonGroup pageFragmentstatisticsSegmentedGroup = rootView.findViewById(id);
      if (pageFragmentstatisticsSegmentedGroup == null) {
        break missingId;
      }

      id = R.id.page_fragmentstatistics_statisticsContents;
      View pageFragmentstatisticsStatisticsContents = rootView.findViewById(id);
      if (pageFragmentstatisticsStatisticsContents == null) {
        break missingId;
      }
      // The include is bound here, before the year group is checked. A view missing inside it is
      // therefore reported by the NullPointerException from StatisticsContentsBinding.bind, naming
      // the inner id, and this method never reaches its own message.
      StatisticsContentsBinding binding_pageFragmentstatisticsStatisticsContents = StatisticsContentsBinding.bind(pageFragmentstatisticsStatisticsContents);

      // There is no lookup here: the root itself serves as refreshLayout, so refreshLayout and
      // getRoot() return the same object. A root that is not a SwipeRefreshLayout throws
      // ClassCastException at this line.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.page_fragmentstatistics_yearSegmentedGroup;
      StyleableCheckButtonGroup pageFragmentstatisticsYearSegmentedGroup = rootView.findViewById(id);
      if (pageFragmentstatisticsYearSegmentedGroup == null) {
        break missingId;
      }

      return new FragmentStatisticsBinding((SwipeRefreshLayout) rootView,
          pageFragmentstatisticsActivitiesBanner, pageFragmentstatisticsSegmentedGroup,
          binding_pageFragmentstatisticsStatisticsContents, refreshLayout,
          pageFragmentstatisticsYearSegmentedGroup);
    }
    // Checks run in field order and stop at the first gap. If both segmented groups were absent,
    // only page_fragmentstatistics_segmentedGroup would be named, because the year group is never
    // reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
