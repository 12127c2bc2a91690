/*
 * Wraps one manual_entry_page view tree in typed fields: the labels and values for route,
 * distance, departure and return dates and CO2, plus a seek bar, a return switch, a remove button,
 * an online-meeting checkbox, a see-all text and an add button. inflate builds the tree from the
 * layout and hands the root to bind. bind resolves twenty children by id in a fixed order and
 * builds the binding only when all of them are found, so every field of a finished binding is
 * non-null. A missing view stops bind with a NullPointerException naming the first absent id.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrania.changers.allianz.R;

/**
 * Holds the views of manual_entry_page: one transport page of the manual entry form (route, distance, dates, CO2 and the add button).
 */
public final class ManualEntryPageBinding implements ViewBinding {
  /**
   * The root given to bind, after its cast to LinearLayout; getRoot returns this object.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * Each value on the page has its own label field, such as this one for the route, so the label
   * text and the value text can be set apart.
   */
  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryItineraryLabel;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryFrom;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryTo;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryDistanceLabel;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryDistance;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntrySeekBarLabel;

  /**
   * The seek bar is an AppCompatSeekBar; its range and the way its position maps to a distance are
   * not set here but by the code that holds the binding.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatSeekBar manualEntrySeekBar;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryDepartureLabel;

  /**
   * The departure date has both a layout and a text view. A caller can react to taps on the whole
   * row through the layout and write the formatted date into the text view.
   */
  @NonNull
  public final android.widget.LinearLayout manualEntryDepartureDateLayout;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryDepartureDate;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryReturnLabel;

  /**
   * Typed only as View, so bind accepts a view of any class under this id. Code that needs switch
   * behaviour has to cast it, and that cast can fail if the layout changes.
   */
  @NonNull
  public final android.view.View manualEntryReturnSwitch;

  /**
   * The return date row mirrors the departure row: a layout for the row and a text view for the
   * value.
   */
  @NonNull
  public final android.widget.LinearLayout manualEntryReturnDateLayout;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryReturnDate;

  /**
   * An image button next to the return date; what removing does is wired up outside this class.
   */
  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableImageButton manualEntryReturnRemove;

  /**
   * The online-meeting checkbox is a StyleableCheckBox. A view with this id of any other class
   * makes bind throw ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableCheckBox manualEntryOnlineMeetingCheckbox;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryCo2Label;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntryCo2;

  /**
   * The see-all text is bound like the others, so it must exist in the layout even if callers hide
   * it.
   */
  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView manualEntrySeeAll;

  /**
   * The add button is the last child bind looks up, so it is reported as missing only if all
   * nineteen views before it were found.
   */
  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableButton manualEntryAddButton;

  /**
   * The constructor is private, so a binding can only be made by bind, which checks each argument
   * for null first.
   */
  private ManualEntryPageBinding(@NonNull android.widget.LinearLayout rootView,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryItineraryLabel,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryFrom,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryTo,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryDistanceLabel,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryDistance,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntrySeekBarLabel,
      @NonNull androidx.appcompat.widget.AppCompatSeekBar manualEntrySeekBar,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryDepartureLabel,
      @NonNull android.widget.LinearLayout manualEntryDepartureDateLayout,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryDepartureDate,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryReturnLabel,
      @NonNull android.view.View manualEntryReturnSwitch,
      @NonNull android.widget.LinearLayout manualEntryReturnDateLayout,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryReturnDate,
      @NonNull com.zenrania.changers.view.customviews.StyleableImageButton manualEntryReturnRemove,
      @NonNull com.zenrania.changers.view.customviews.StyleableCheckBox manualEntryOnlineMeetingCheckbox,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryCo2Label,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntryCo2,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView manualEntrySeeAll,
      @NonNull com.zenrania.changers.view.customviews.StyleableButton manualEntryAddButton) {
    this.rootView = rootView;
    this.manualEntryItineraryLabel = manualEntryItineraryLabel;
    this.manualEntryFrom = manualEntryFrom;
    this.manualEntryTo = manualEntryTo;
    this.manualEntryDistanceLabel = manualEntryDistanceLabel;
    this.manualEntryDistance = manualEntryDistance;
    this.manualEntrySeekBarLabel = manualEntrySeekBarLabel;
    this.manualEntrySeekBar = manualEntrySeekBar;
    this.manualEntryDepartureLabel = manualEntryDepartureLabel;
    this.manualEntryDepartureDateLayout = manualEntryDepartureDateLayout;
    this.manualEntryDepartureDate = manualEntryDepartureDate;
    this.manualEntryReturnLabel = manualEntryReturnLabel;
    this.manualEntryReturnSwitch = manualEntryReturnSwitch;
    this.manualEntryReturnDateLayout = manualEntryReturnDateLayout;
    this.manualEntryReturnDate = manualEntryReturnDate;
    this.manualEntryReturnRemove = manualEntryReturnRemove;
    this.manualEntryOnlineMeetingCheckbox = manualEntryOnlineMeetingCheckbox;
    this.manualEntryCo2Label = manualEntryCo2Label;
    this.manualEntryCo2 = manualEntryCo2;
    this.manualEntrySeeAll = manualEntrySeeAll;
    this.manualEntryAddButton = manualEntryAddButton;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualEntryPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params come from a container until the root is added
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualEntryPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach stays false so the returned root is the page itself, not the parent, whatever
    // attachToParent says. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.manual_entry_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualEntryPageBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that after any break it still holds the id
    // being looked up. The twenty lookups run in the order below, and the first one that fails
    // decides the message.
    int id;
    missingId: {
      id = R.id.manualEntry_itineraryLabel;
      // The type on the left chooses the class findChildViewById returns. A view with this id but
      // of another class throws ClassCastException here, before the null check.
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryItineraryLabel = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryItineraryLabel == null) {
        break missingId;
      }

      id = R.id.manualEntry_from;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryFrom = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryFrom == null) {
        break missingId;
      }

      id = R.id.manualEntry_to;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryTo = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryTo == null) {
        break missingId;
      }

      id = R.id.manualEntry_distanceLabel;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryDistanceLabel == null) {
        break missingId;
      }

      id = R.id.manualEntry_distance;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryDistance = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryDistance == null) {
        break missingId;
      }

      id = R.id.manualEntry_seekBarLabel;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntrySeekBarLabel = ViewBindings.findChildViewById(rootView, id);
      if (manualEntrySeekBarLabel == null) {
        break missingId;
      }

      id = R.id.manualEntry_seekBar;
      androidx.appcompat.widget.AppCompatSeekBar manualEntrySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (manualEntrySeekBar == null) {
        break missingId;
      }

      id = R.id.manualEntry_departureLabel;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryDepartureLabel = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryDepartureLabel == null) {
        break missingId;
      }

      id = R.id.manualEntry_departureDateLayout;
      android.widget.LinearLayout manualEntryDepartureDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryDepartureDateLayout == null) {
        break missingId;
      }

      id = R.id.manualEntry_departureDate;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryDepartureDate = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryDepartureDate == null) {
        break missingId;
      }

      id = R.id.manualEntry_returnLabel;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryReturnLabel = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryReturnLabel == null) {
        break missingId;
      }

      id = R.id.manualEntry_returnSwitch;
      // Because this variable is a plain View, the class check can never fail here; only a missing
      // id stops the lookup.
      android.view.View manualEntryReturnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryReturnSwitch == null) {
        break missingId;
      }

      id = R.id.manualEntry_returnDateLayout;
      android.widget.LinearLayout manualEntryReturnDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryReturnDateLayout == null) {
        break missingId;
      }

      id = R.id.manualEntry_returnDate;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryReturnDate = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryReturnDate == null) {
        break missingId;
      }

      id = R.id.manualEntry_returnRemove;
      com.zenrania.changers.view.customviews.StyleableImageButton manualEntryReturnRemove = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryReturnRemove == null) {
        break missingId;
      }

      id = R.id.manualEntry_onlineMeetingCheckbox;
      com.zenrania.changers.view.customviews.StyleableCheckBox manualEntryOnlineMeetingCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryOnlineMeetingCheckbox == null) {
        break missingId;
      }

      id = R.id.manualEntry_co2Label;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryCo2Label = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryCo2Label == null) {
        break missingId;
      }

      id = R.id.manualEntry_co2;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntryCo2 = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryCo2 == null) {
        break missingId;
      }

      id = R.id.manualEntry_seeAll;
      com.zenrania.changers.view.customviews.StyleableTextView manualEntrySeeAll = ViewBindings.findChildViewById(rootView, id);
      if (manualEntrySeeAll == null) {
        break missingId;
      }

      id = R.id.manualEntry_addButton;
      com.zenrania.changers.view.customviews.StyleableButton manualEntryAddButton = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryAddButton == null) {
        break missingId;
      }

      // All twenty children were found. The root must still be a LinearLayout, or this cast throws
      // ClassCastException.
      return new ManualEntryPageBinding((android.widget.LinearLayout) rootView, manualEntryItineraryLabel, manualEntryFrom, manualEntryTo, manualEntryDistanceLabel, manualEntryDistance, manualEntrySeekBarLabel, manualEntrySeekBar, manualEntryDepartureLabel, manualEntryDepartureDateLayout, manualEntryDepartureDate, manualEntryReturnLabel, manualEntryReturnSwitch, manualEntryReturnDateLayout, manualEntryReturnDate, manualEntryReturnRemove, manualEntryOnlineMeetingCheckbox, manualEntryCo2Label, manualEntryCo2, manualEntrySeeAll, manualEntryAddButton);
    }
    // This is reached only through a break. For example, if the checkbox and the CO2 value are
    // both missing, the checkbox's lookup runs first, so id is manualEntry_onlineMeetingCheckbox
    // and the message ends in ":id/manualEntry_onlineMeetingCheckbox". The CO2 value is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
