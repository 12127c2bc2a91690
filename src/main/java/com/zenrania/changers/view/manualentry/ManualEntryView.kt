/*
 * Hosts the manual journey-entry form for one transport kind (plane, car or public transport) and
 * acts as the passive view of an ActivityPresenter, which gets all user input and calls back the
 * show/set methods here. Construction sets static labels and transport colours first, then starts
 * the presenter, then wires the click and seek-bar listeners. Origin and destination are picked in
 * another activity, an airport search for planes or a Places autocomplete otherwise, and the host
 * activity must pass the result back through setFrom or setTo. Distance, dates and the emission or
 * savings figure are always shown from values the presenter pushes in.
 */
package com.zenrania.changers.view.manualentry

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.binding.ManualEntryPageBinding
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.domain.model.manualentry.Airport
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.activity.ActivityPresenter
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.strings.StringProvider
import com.zenrania.commonclient.view.shared.ActivityUtils
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

import kotlin.math.roundToInt

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Implements ActivityPresenter.View2, so the presenter drives every visible change, and the
 * transport passed in fixes the pickers, colours and labels for the view's whole life.
 */
class ManualEntryView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    transport: TransportType
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
), ActivityPresenter.View2 {

    companion object {
    }

    /**
     * Every user-visible string in this view goes through this provider rather than reading
     * resources directly.
     */
    private val strings: StringProvider = ResourceStringProvider(context, "allianz")
    /**
     * Set by the owner after construction; while it is null, the "see all" tap and hideLoading do
     * nothing.
     */
    var pageListener: PanelToggler.PanelView.SelectionListener? = null

    /**
     * Chooses the location picker, the date-picker theme, the seek-bar colour, the "see all" text
     * and the initial CO2 label.
     */
    enum class TransportType {
        PLANE, CAR, PUBLIC
    }

    /**
     * Created with this view as its callback target, before the binding below exists; property
     * initialisers run in declaration order, so the presenter must not call back into the view
     * until start() runs in init.
     */
    private val presenter: ActivityPresenter = ActivityPresenter(transport, App.prefs, this)
    private val binding: ManualEntryPageBinding = ManualEntryPageBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    /**
     * Theme for both date-picker dialogs; the when covers all three transport values, so every
     * transport gets a theme.
     */
    private val themeRes: Int = when (transport) {
        TransportType.PLANE -> R.style.AppTheme_DatePickerDialog_Plane
        TransportType.CAR -> R.style.AppTheme_DatePickerDialog_Car
        TransportType.PUBLIC -> R.style.AppTheme_DatePickerDialog_Train
    }

    private var seekBarListener: SeekBarListener? = null

    /**
     * Stateless singleton that only dismisses its dialog, so one instance can serve every alert
     * that uses it; the two objects below behave the same way.
     */
    object DestinationOkListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    object PlacesOkListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Code-side constructor with no XML attributes and no default style.
     */
    constructor(context: Context, transport: TransportType) : this(
        context,
        null,
        0,
        transport
    )

    /**
     * The order matters: labels and colours are set first so that the first presenter callbacks in
     * start() can overwrite the default texts such as "tap to add", and listeners are attached
     * last.
     */
    init {
        bindTexts()
        applyTransportColors()
        initPresenter()
        setupListeners(context)
    }

    // Returns the first challenge flagged as current, if any.
    private fun findActiveChallenge(): Challenge? {
        // Loads every stored challenge on each call, so each date-picker opening queries the store
        // again; a challenge whose current flag is null counts as not current.
        val mapper = ChallengeMapper(App.couchbase)
        val challenges = mapper.findAll()
        return challenges.find { it.current == true }
    }

    /**
     * Compares against the current day at call time, so the relative words follow the real clock;
     * for example, a date two days ahead falls through to the pattern and shows a two-digit day,
     * the full month name and a four-digit year, while a null date shows the "tap to add" prompt.
     */
    private fun formatDate(date: LocalDate?): String = when (date) {
        null -> strings.formatSingle(R.string.manual_entry_tap_to_add)
        LocalDate.now() -> strings.formatSingle(R.string.today)
        LocalDate.now().plusDays(1) -> strings.formatSingle(R.string.tomorrow)
        LocalDate.now().minusDays(1) -> strings.formatSingle(R.string.yesterday)
        else -> date.toString(DateTimeFormat.forPattern("dd MMMM yyyy"))
    }

    /**
     * Both location fields launch an external picker through startActivityForResult, so the chosen
     * place arrives later in the host activity's result callback and not here; the request code
     * returned with that result is the only thing that tells which field and which picker it came
     * from.
     */
    private fun setupListeners(context: Context) {
        seekBarListener = SeekBarListener()
        binding.manualEntrySeekBar.setOnSeekBarChangeListener(seekBarListener)
        // If the context does not resolve to an activity, the tap is silently ignored and no
        // picker opens.
        binding.manualEntryFrom.setOnClickListener {
            val activity = ActivityUtils.getActivityFrom(context)
            if (activity != null) {
                when (presenter.transport) {
                    TransportType.PLANE -> activity.startActivityForResult(
                        AirportSearchActivity.createIntent(context),
                        32
                    )
                    else -> {
                        // Asks Places only for id, name, coordinates and address, so any other
                        // Place field is absent on the returned place.
                        val intent = Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.FULLSCREEN,
                            listOf(
                                Place.Field.ID,
                                Place.Field.NAME,
                                Place.Field.LAT_LNG,
                                Place.Field.ADDRESS
                            )
                        )
                            .build(activity)
                        activity.startActivityForResult(
                            intent,
                            30
                        )
                    }
                }
                // Set only after a picker was actually launched, which marks that a location
                // selection is in progress.
                App.prefs.isPickingLocation = true
            }
        }

        binding.manualEntryTo.setOnClickListener {
            val activity = ActivityUtils.getActivityFrom(context)
            if (activity != null) {
                when (presenter.transport) {
                    TransportType.PLANE -> activity.startActivityForResult(
                        AirportSearchActivity.createIntent(context),
                        33
                    )
                    else -> {
                        val intent = Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.FULLSCREEN,
                            listOf(
                                Place.Field.ID,
                                Place.Field.NAME,
                                Place.Field.LAT_LNG,
                                Place.Field.ADDRESS
                            )
                        )
                            .build(activity)
                        activity.startActivityForResult(
                            intent,
                            31
                        )
                    }
                }
                App.prefs.isPickingLocation = true
            }

        }

        // Submitting is left entirely to the presenter, including the check that the form is
        // complete.
        binding.manualEntryAddButton.setOnClickListener {
            presenter.submit()
        }
        binding.manualEntryDepartureDateLayout.setOnClickListener {
            presenter.showDepartureDatePicker()
        }
        binding.manualEntryReturnDateLayout.setOnClickListener {
            presenter.showReturnDatePicker()
        }
        binding.manualEntryReturnRemove.setOnClickListener {
            presenter.clearReturnDate()
        }
        // Hands the presenter's transaction type to the page listener, if one is attached.
        binding.manualEntrySeeAll.setOnClickListener {
            pageListener?.onTypeSelected(presenter.getTransactionType())
        }
    }

    private fun initPresenter() {
        presenter.start()
    }

    /**
     * Fills static labels with the provider strings; the seek-bar label is formatted with the unit
     * word (miles or km) from the app-wide distance unit.
     */
    private fun bindTexts() {
        val unitText = strings.formatSingle(
            if (App.distanceUnit == DistanceUnit.MI)
                R.string.overview_mile_label
            else
                R.string.overview_km_label
        )
        Sydalio.setText(
            binding.manualEntryItineraryLabel,
            strings.formatSingle(R.string.manual_entry_type_in_your_itinerary)
        )
        Sydalio.setHint(binding.manualEntryFrom, strings.formatSingle(R.string.manual_entry_from))
        Sydalio.setHint(binding.manualEntryTo, strings.formatSingle(R.string.manual_entry_to))
        Sydalio.setText(
            binding.manualEntrySeekBarLabel,
            strings.getFormattedString(R.string.manual_entry_select_distance, unitText)
        )
        Sydalio.setText(
            binding.manualEntryDistanceLabel,
            strings.formatSingle(R.string.track_screen_label_distance)
        )
        Sydalio.setText(
            binding.manualEntryDepartureLabel,
            strings.formatSingle(R.string.manual_entry_departure)
        )
        Sydalio.setText(
            binding.manualEntryReturnLabel,
            strings.formatSingle(R.string.manual_entry_return)
        )
        Sydalio.setText(
            binding.manualEntryDepartureDate,
            strings.formatSingle(R.string.manual_entry_tap_to_add)
        )
        Sydalio.setText(
            binding.manualEntryReturnDate,
            strings.formatSingle(R.string.manual_entry_tap_to_add)
        )
        Sydalio.setText(
            binding.manualEntryOnlineMeetingCheckbox,
            strings.formatSingle(R.string.manual_entry_online_meeting)
        )
        Sydalio.setText(
            binding.manualEntryAddButton,
            strings.formatSingle(R.string.manual_entry_add_button)
        )
        // Public transport starts with the savings label and the others with the emission label;
        // showWeight and showPublicWeight later replace the label and its colour.
        Sydalio.setText(
            binding.manualEntryCo2Label,
            strings.formatSingle(
                when (presenter.transport) {
                    TransportType.PUBLIC -> R.string.overview_savings_label
                    else -> R.string.overview_emission_label
                }
            )
        )
    }

    /**
     * Two colour sources are used: the seek bar gets a fixed per-transport colour resource, while
     * texts, icons and borders get the theme's primary colour from ViewUtils.
     */
    private fun applyTransportColors() {
        val rightButtonBackground: Drawable? = ContextCompat.getDrawable(
            context,
            R.drawable.manualentry_textview_background
        )
        val leftButtonBackground: Drawable? = ContextCompat.getDrawable(
            context,
            R.drawable.manualentry_leftbutton_background
        )
        // Read once here; later theme changes are not reapplied to this view.
        val transportColor = ViewUtils.getPrimaryColor(context)

        when (presenter.transport) {
            TransportType.PLANE -> {
                Sydalio.setText(
                    binding.manualEntrySeeAll,
                    ValueFormatter.parseHtml(
                        strings.formatSingle(R.string.manual_entry_see_all_flight)
                    )
                )
                // The thumb may be null, in which case only the progress track is coloured.
                binding.manualEntrySeekBar.thumb?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.red_plane
                    )
                )
                // SRC_ATOP paints the colour over the drawable's existing pixels and keeps its
                // alpha, so the track shape stays the same and only changes colour.
                val barFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(context, R.color.red_plane),
                    BlendModeCompat.SRC_ATOP
                )
                binding.manualEntrySeekBar.progressDrawable.colorFilter = barFilter
            }
            TransportType.CAR -> {
                Sydalio.setText(
                    binding.manualEntrySeeAll,
                    ValueFormatter.parseHtml(
                        strings.formatSingle(R.string.manual_entry_see_all_car)
                    )
                )
                binding.manualEntrySeekBar.thumb?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.orange_car
                    )
                )
                val barFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(context, R.color.orange_car),
                    BlendModeCompat.SRC_ATOP
                )
                binding.manualEntrySeekBar.progressDrawable.colorFilter = barFilter
            }
            TransportType.PUBLIC -> {
                Sydalio.setText(
                    binding.manualEntrySeeAll,
                    ValueFormatter.parseHtml(
                        strings.formatSingle(R.string.manual_entry_see_all_train)
                    )
                )
                binding.manualEntrySeekBar.thumb?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.green_public_transport
                    )
                )
                val barFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(context, R.color.green_public_transport),
                    BlendModeCompat.SRC_ATOP
                )
                binding.manualEntrySeekBar.progressDrawable.colorFilter = barFilter
            }
        }
        // These lines run for every transport, after the per-transport branch.
        binding.manualEntryTo.setTextColor(transportColor)
        binding.manualEntryFrom.setTextColor(transportColor)

        // One drawable instance is shared by both fields, so both icons always have the same tint.
        val locationDrawable = ContextCompat.getDrawable(context, R.drawable.ic_location_white)
        locationDrawable?.setColorFilter(transportColor, PorterDuff.Mode.MULTIPLY)
        binding.manualEntryFrom.setCompoundDrawablesWithIntrinsicBounds(locationDrawable, null, null, null)
        binding.manualEntryTo.setCompoundDrawablesWithIntrinsicBounds(locationDrawable, null, null, null)

        // The from and to fields share the same tinted background object, so a change to it shows
        // on both fields.
        rightButtonBackground?.let { DrawableCompat.setTint(it, transportColor) }
        leftButtonBackground?.let { DrawableCompat.setTint(it, transportColor) }
        binding.manualEntryCo2.setTextColor(transportColor)
        binding.manualEntryCo2Label.setTextColor(transportColor)
        binding.manualEntryFrom.background = rightButtonBackground
        binding.manualEntryTo.background = rightButtonBackground
        // The cast requires the return-date layout's background to be a GradientDrawable; any
        // other drawable type makes this throw during construction.
        val returnBackground =
            binding.manualEntryReturnDateLayout.background as GradientDrawable
        // The stroke width is in pixels, not dp, because setStroke takes raw pixels.
        returnBackground.setStroke(4, transportColor)
        returnBackground.setColor(ViewUtils.getHighlightColor(context))
        binding.manualEntryReturnDateLayout.background = returnBackground
        binding.manualEntryDepartureDateLayout.background = leftButtonBackground
    }

    /**
     * Only makes the return-remove button invisible, keeping its space in the layout.
     */
    override fun hideContent() {
        binding.manualEntryReturnRemove.visibility = INVISIBLE
    }

    /**
     * Only makes the return-remove button visible again.
     */
    override fun showError() {
        binding.manualEntryReturnRemove.visibility = VISIBLE
    }

    /**
     * The seek bar works in whole units of the user's chosen distance unit, so the presenter's
     * distances are converted and rounded before use.
     */
    override fun showDistances(minDistance: Distance, distance: Distance, maxDistance: Distance) {
        val isMiles = App.distanceUnit == DistanceUnit.MI
        val minValue = if (isMiles) minDistance.toMiles() else minDistance.kilometers
        val distanceValue = if (isMiles) distance.toMiles() else distance.kilometers
        val maxValue = if (isMiles) maxDistance.toMiles() else maxDistance.kilometers

        // For example, with kilometres and a max of 1234.6 km the bar max is 1235, and a distance
        // of 87.4 km sets progress 87; in miles the same values are first converted to miles.
        binding.manualEntrySeekBar.max = maxValue.roundToInt()
        binding.manualEntrySeekBar.progress = distanceValue.roundToInt()

        val stringRes =
            if (isMiles) R.string.number_and_mi else R.string.number_and_km
        Sydalio.setText(
            binding.manualEntryDistance,
            strings.getFormattedString(
                stringRes,
                if (isMiles)
                    NumberFormatter.formatWhole(
                        distance.toMiles()
                    )
                else
                    NumberFormatter.formatWhole(distance.kilometers)
            )
        )
        // SeekBar.setMin exists only from API 26; on older devices the bar always starts at zero,
        // so the user can drag below minDistance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.manualEntrySeekBar.min = minValue.roundToInt()
        }
    }

    /**
     * Switches the label back to "emission" and recolours label and value, so it also undoes an
     * earlier savings display; the value is in pounds or kilograms according to the app weight
     * unit.
     */
    override fun showWeight(weight: Weight) {
        Sydalio.setText(
            binding.manualEntryCo2Label,
            strings.formatSingle(R.string.overview_emission_label)
        )
        binding.manualEntryCo2Label.setTextColor(CategoryResources.emissionsColor)
        val isLb = App.weightUnit == WeightUnit.LB
        val unit = if (isLb) R.string.number_and_lb else R.string.number_and_kg
        val value = if (isLb) weight.toPounds() else weight.kg
        Sydalio.setText(
            binding.manualEntryCo2,
            strings.getFormattedString(unit, NumberFormatter.formatDouble(value))
        )
        binding.manualEntryCo2.setTextColor(CategoryResources.emissionsColor)
    }

    /**
     * Shows the saved-journey dialog through the activity's fragment manager and removes it again
     * when it reports dismissal; if the context has no activity, nothing is shown.
     */
    override fun showResult(distance: Distance, isEmission: Boolean, weight: Weight) {
        ActivityUtils.getActivityFrom(context)?.let {
            val supportFragmentManager = it.supportFragmentManager
            val dialog = ManualEntrySavedDialog.newInstance(distance, weight, isEmission)
            // The anonymous listener keeps a reference to the dialog and its fragment manager
            // until the dialog is dismissed.
            dialog.setListener( object: ManualEntrySavedDialog.DismissListener {
                override fun onDismiss() {
                    supportFragmentManager.beginTransaction()
                        .remove(dialog)
                        .commitAllowingStateLoss()
                }
            })
            // commitAllowingStateLoss lets the add and remove go through even after the activity
            // has saved its state, where a plain commit would throw.
            supportFragmentManager.beginTransaction().add(
                dialog,
                "CONFIRMATION_PROMPT"
            ).commitAllowingStateLoss()
        }
    }

    /**
     * Mirror of showWeight with the savings label and colour, for trips that count as saved CO2
     * rather than emitted.
     */
    override fun showPublicWeight(weight: Weight) {
        Sydalio.setText(
            binding.manualEntryCo2Label,
            strings.formatSingle(R.string.overview_savings_label)
        )
        binding.manualEntryCo2Label.setTextColor(CategoryResources.savingsColor)

        val isLb = App.weightUnit == WeightUnit.LB
        val unit = if (isLb) R.string.number_and_lb else R.string.number_and_kg
        val value = if (isLb) weight.toPounds() else weight.kg

        Sydalio.setText(
            binding.manualEntryCo2,
            strings.getFormattedString(unit, NumberFormatter.formatDouble(value))
        )

        binding.manualEntryCo2.setTextColor(CategoryResources.savingsColor)
    }

    /**
     * Shows an alert titled "not so fast" with the places-too-close message; OK only dismisses it
     * and does not change the form.
     */
    override fun showTooFarWarning() {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                context,
                R.style.AppTheme_AlertDialogStyle
            )
        )
        Sydalio.setPositiveButton(
            Sydalio.setMessage(
                Sydalio.setTitle(
                    builder,
                    strings.formatSingle(R.string.manual_entry_not_so_fast)
                ),
                strings.formatSingle(R.string.manual_entry_places_too_close)
            ),
            strings.formatSingle(R.string.action_ok),
            PlacesOkListener
        ).show()
    }

    /**
     * Uses formatDate, so a departure today, tomorrow or yesterday shows the relative word.
     */
    override fun showDepartureDate(date: LocalDate) {
        Sydalio.setText(binding.manualEntryDepartureDate, formatDate(date))
    }

    /**
     * Same alert style as above, with the destination-missing message; OK only dismisses it.
     */
    override fun showIncompleteForm() {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                context,
                R.style.AppTheme_AlertDialogStyle
            )
        )
        Sydalio.setPositiveButton(
            Sydalio.setMessage(
                Sydalio.setTitle(
                    builder,
                    strings.formatSingle(R.string.manual_entry_not_so_fast)
                ),
                strings.formatSingle(R.string.manual_entry_you_need_to_select_a_destination)
            ),
            strings.formatSingle(R.string.action_ok),
            DestinationOkListener
        ).show()
    }

    /**
     * The year, month and day come from the presenter; DatePickerDialog months are zero-based, and
     * the picked values are passed back raw to onDepartureDateSet.
     */
    override fun showDepartureDatePickerDialog(year: Int, month: Int, day: Int) {
        val dialog = DatePickerDialog(
            context,
            themeRes,
            object : DatePickerDialog.OnDateSetListener {
                // Runs only when the user confirms a date; cancelling the dialog leaves the
                // presenter unchanged.
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                    presenter.onDepartureDateSet(year, month, day)
                }
            },
            year,
            month,
            day
        )
        dialog.setTitle(strings.formatSingle(R.string.manual_entry_departure))

        // Selectable dates are limited to the active challenge's period, if there is one.
        val activeChallenge = findActiveChallenge()
        // A challenge start or end is turned into a local date through Joda DateTime, so the limit
        // depends on the device time zone.
        val startDate: LocalDate? = activeChallenge?.startDate?.let { DateTime(it).toLocalDate() }
        val endDate: LocalDate? = activeChallenge?.endDate?.let { DateTime(it).toLocalDate() }

        // A limit is applied only if the active challenge has that bound; with no active challenge
        // the picker has no range at all.
        startDate?.let {dialog.datePicker.minDate = it.toDate().time }
        endDate?.let { dialog.datePicker.maxDate = it.toDate().time }

        dialog.show()
    }

    /**
     * Despite its name, shows a confirmation alert: the positive button calls presenter.submit()
     * again and the negative button only dismisses.
     */
    override fun showLoadingDistance() {

        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                context,
                R.style.AppTheme_AlertDialogStyle
            )
        )
        // The Sydalio builder calls are nested, so they run inside out: title, then message, then
        // positive button, then negative button, then show.
        Sydalio.setNegativeButton(
            Sydalio.setPositiveButton(
                Sydalio.setMessage(
                    Sydalio.setTitle(
                        builder,
                        strings.formatSingle(
                            R.string.add_manual_entry_confirmation_title
                        )
                    ),
                    strings.formatSingle(
                        R.string.add_manual_entry_confirmation_message
                    )
                ),
                strings.formatSingle(R.string.add_journey),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        presenter.submit()
                    }
                }
            )
            ,
            strings.formatSingle(R.string.dialog_cancel),
            CancelListener
        ).show()
    }

    /**
     * Like the departure picker, but the earliest selectable day also depends on the departure
     * date.
     */
    override fun showReturnDatePickerDialog(year: Int, month: Int, day: Int) {
        val dialog = DatePickerDialog(
            context,
            themeRes,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                    presenter.onReturnDateSet(year, month, day)
                }
            },
            year,
            month,
            day
        )

        // Uses the presenter's default departure date, which also serves as the lower bound when
        // no challenge start applies.
        val departureDate: LocalDate = presenter.getDefaultDepartureDate()
        val activeChallenge = findActiveChallenge()

        var startDate: LocalDate? = activeChallenge?.startDate?.let { DateTime(it).toLocalDate() }
        val endDate: LocalDate? = activeChallenge?.endDate?.let { DateTime(it).toLocalDate() }

        // The return can never be before the departure.
        if (startDate == null || !startDate.isAfter(departureDate)) {
            // The minimum is the later of the challenge start and the departure; for example, with
            // a challenge start before the departure, or equal to it, or with no challenge at all,
            // the minimum is the departure day, and with a challenge start after the departure,
            // the challenge start stays.
            startDate = departureDate
        }

        dialog.setTitle(strings.formatSingle(R.string.manual_entry_return))
        // Unlike in the departure picker, a minimum is always set, because startDate is non-null
        // by this point.
        dialog.datePicker.minDate = startDate.toDate().time
        endDate?.let { dialog.datePicker.maxDate = it.toDate().time }

        dialog.show()
    }

    override fun setToText(text: CharSequence) {
        Sydalio.setText(binding.manualEntryTo, text)
    }

    /**
     * Only tells the page listener that its selection was cleared; nothing in this view changes.
     */
    override fun hideLoading() {
        pageListener?.onSelectionCleared()
    }

    /**
     * A null date shows the "tap to add" prompt through formatDate.
     */
    override fun showReturnDate(date: LocalDate?) {
        Sydalio.setText(binding.manualEntryReturnDate, formatDate(date))
        // The return switch is shown only while no return date is set and is hidden once one
        // exists.
        if (date == null) {
            binding.manualEntryReturnSwitch.visibility = VISIBLE
        } else {
            binding.manualEntryReturnSwitch.visibility = INVISIBLE
        }
    }

    override fun setFromText(text: CharSequence) {
        Sydalio.setText(binding.manualEntryFrom, text)
    }

    /**
     * Entry point for the host activity after the Places picker returns; the presenter then
     * decides what to show, for example through setFromText.
     */
    fun setFrom(place: Place) {
        presenter.onFromPlaceSelected(place)
    }

    fun setTo(place: Place) {
        presenter.onToPlaceSelected(place)
    }

    /**
     * Overload used after the airport search returns for planes.
     */
    fun setFrom(airport: Airport) {
        presenter.onFromAirportSelected(airport)
    }

    fun setTo(airport: Airport) {
        presenter.onToAirportSelected(airport)
    }

    /**
     * Reports only user drags to the presenter, so progress set from showDistances does not loop
     * back into the presenter.
     */
    inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                // Passes the whole-number progress in the unit showDistances used, miles or
                // kilometres; for example, dragging to 250 while in miles sends 250.0, and a null
                // seek bar sends 0.0.
                presenter.onDistanceChanged((seekBar?.progress ?: 0).toDouble())
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }
}
