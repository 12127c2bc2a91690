/*
 * Resolves data-binding classes for eight layouts of this module. A layout resource id is first
 * turned into a small internal code through layoutCodes. The switch in getDataBinder then picks
 * the binding class whose expected root tag matches the view's tag. getLayoutId does the reverse
 * lookup from a tag string to a layout id, and convertBrIdToString names bindable property ids.
 * The two static tables, the code constants and the switch cases must list the same layouts, or a
 * layout resolves in one direction only.
 */
package com.zenrania.changers;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.binding.AllianzWorldRunPromptBindingImpl;
import com.zenrania.changers.binding.AwrBannerBindingImpl;
import com.zenrania.changers.binding.DurationPickerDialogBindingImpl;
import com.zenrania.changers.binding.FragmentMoreBindingImpl;
import com.zenrania.changers.binding.HomeActivityBindingImpl;
import com.zenrania.changers.binding.HomeToolbarBindingImpl;
import com.zenrania.changers.binding.TrackingSourcesBinding2;
import com.zenrania.changers.binding.TrackingSourcesFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps layout resource ids to the codes 1 to 8 below; it is filled once in the static block.
   */
  private static final SparseIntArray layoutCodes = new SparseIntArray(8);

  private static class LayoutTagIds  {

    /**
     * Maps a tag string to a layout resource id and is read by getLayoutId; it sits in a nested
     * class so it is built only on first use.
     */
    final static HashMap<String, Integer> layoutIdsByTag;

    static  {
      layoutIdsByTag = new HashMap<String, Integer>(8);
      layoutIdsByTag.put("layout/allianz_world_run_prompt_fragment_0", R.layout.allianz_world_run_prompt_fragment);
      layoutIdsByTag.put("layout/duration_picker_dialog_0", R.layout.duration_picker_dialog);
      layoutIdsByTag.put("layout/fragment_more_0", R.layout.fragment_more);
      layoutIdsByTag.put("layout/home_activity_0", R.layout.home_activity);
      layoutIdsByTag.put("layout/home_awr_banner_fragment_0", R.layout.home_awr_banner_fragment);
      layoutIdsByTag.put("layout/layout_settings_option_with_image_0", R.layout.layout_settings_option_with_image);
      layoutIdsByTag.put("layout/toolbar_home_0", R.layout.toolbar_home);
      layoutIdsByTag.put("layout/tracking_sources_fragment_0", R.layout.tracking_sources_fragment);

    }
  }

  /**
   * Codes start at 1 because SparseIntArray.get yields 0 for an absent key, so 0 marks a layout
   * this mapper does not own.
   */
  private static final int LAYOUT_ALLIANZWORLDRUNPROMPTFRAGMENT = 1;

  private static final int LAYOUT_DURATIONPICKERDIALOG = 2;

  private static final int LAYOUT_FRAGMENTMORE = 3;

  private static final int LAYOUT_HOMEACTIVITY = 4;

  private static final int LAYOUT_HOMEAWRBANNERFRAGMENT = 5;

  private static final int LAYOUT_LAYOUTSETTINGSOPTIONWITHIMAGE = 6;

  private static final int LAYOUT_TOOLBARHOME = 7;

  private static final int LAYOUT_TRACKINGSOURCESFRAGMENT = 8;

  static {
    layoutCodes.put(R.layout.allianz_world_run_prompt_fragment, LAYOUT_ALLIANZWORLDRUNPROMPTFRAGMENT);
    layoutCodes.put(R.layout.duration_picker_dialog, LAYOUT_DURATIONPICKERDIALOG);
    layoutCodes.put(R.layout.fragment_more, LAYOUT_FRAGMENTMORE);
    layoutCodes.put(R.layout.home_activity, LAYOUT_HOMEACTIVITY);
    layoutCodes.put(R.layout.home_awr_banner_fragment, LAYOUT_HOMEAWRBANNERFRAGMENT);
    layoutCodes.put(R.layout.layout_settings_option_with_image, LAYOUT_LAYOUTSETTINGSOPTIONWITHIMAGE);
    layoutCodes.put(R.layout.toolbar_home, LAYOUT_TOOLBARHOME);
    layoutCodes.put(R.layout.tracking_sources_fragment, LAYOUT_TRACKINGSOURCESFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View view,
      int layoutId) {
    // A layout not registered above gets 0 here, skips the switch and falls through to null.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every layout here is matched by its root tag, so an untagged view cannot be identified and
      // fails hard instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: a view inflated from home_activity gives code 4 and lands in the
      // LAYOUT_HOMEACTIVITY case; it must carry the tag layout/home_activity_0 to get a
      // HomeActivityBindingImpl.
      switch(localizedLayoutId) {
        case  LAYOUT_ALLIANZWORLDRUNPROMPTFRAGMENT: {
          if ("layout/allianz_world_run_prompt_fragment_0".equals(tag)) {
            return new AllianzWorldRunPromptBindingImpl(mapperComponent, view);
          }
          // Only the exact _0 tag is accepted; any other tag for a known layout is an error rather
          // than a null result.
          throw new IllegalArgumentException("The tag for allianz_world_run_prompt_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DURATIONPICKERDIALOG: {
          if ("layout/duration_picker_dialog_0".equals(tag)) {
            return new DurationPickerDialogBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for duration_picker_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMORE: {
          if ("layout/fragment_more_0".equals(tag)) {
            return new FragmentMoreBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_more is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEACTIVITY: {
          if ("layout/home_activity_0".equals(tag)) {
            return new HomeActivityBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEAWRBANNERFRAGMENT: {
          if ("layout/home_awr_banner_fragment_0".equals(tag)) {
            return new AwrBannerBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_awr_banner_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGSOPTIONWITHIMAGE: {
          if ("layout/layout_settings_option_with_image_0".equals(tag)) {
            // This layout's binding class is TrackingSourcesBinding2, not a name derived from the
            // layout as in the other cases.
            return new TrackingSourcesBinding2(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_settings_option_with_image is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARHOME: {
          if ("layout/toolbar_home_0".equals(tag)) {
            return new HomeToolbarBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_home is invalid. Received: " + tag);
        }
        case  LAYOUT_TRACKINGSOURCESFRAGMENT: {
          if ("layout/tracking_sources_fragment_0".equals(tag)) {
            return new TrackingSourcesFragmentBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for tracking_sources_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View[] views,
      int layoutId) {
    // Null or empty arrays have no first view to read a tag from, so they return null before any
    // lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a missing tag throws, as in the single-view
      // overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0, the same value that means no layout elsewhere in this
    // class.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagIds.layoutIdsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for ids outside 0 to 4.
    return BrNames.brNames.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters library's mapper so its bindings are included alongside this
    // module's.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class BrNames  {

    final static SparseArray<String> brNames;

    static  {
      // Index 0 is _all; the other entries name the bindable properties isChecked, isLoading,
      // option and viewModel by id.
      brNames = new SparseArray<String>(5);
      brNames.put(0, "_all");
      brNames.put(1, "isChecked");
      brNames.put(2, "isLoading");
      brNames.put(3, "option");
      brNames.put(4, "viewModel");
    }
  }
}
