/*
 * Drives a manual-entry screen for one trip by plane, car or public transport. It holds the chosen
 * endpoints, dates and one-way distance, and pushes every change to View2 through refreshView.
 * Picking endpoints recomputes the straight-line distance in updateDistance, while typing a
 * distance clears all endpoints; either way refreshView then redraws labels, slider values and the
 * CO2 weight. start must run first so the activity info with the per-kilometre factors loads, and
 * until it arrives weights use a factor of 0. submit turns the state into one or two manual
 * entries and resets the form on success.
 */
package com.zenrania.changers.activity

import android.location.Location
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.data.repository.activity.ActivityInfoRepo
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.domain.model.activity.ActivityInfo
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.manualentry.Airport
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadActivityInfo
import com.zenrania.changers.domain.usecase.manualentry.CreateManualEntries
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.changers.view.manualentry.ManualEntryView.TransportType
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.google.android.libraries.places.api.model.Place
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.LocalDate

class ActivityPresenter(
    val transport: TransportType,
    private val prefs: UserPreferences,
    val view: View2
) {

    /**
     * Activity info for this presenter's transaction type, filled by activityCallback; null until
     * the load started in start delivers, and weight calculations then fall back to 0 as the
     * factor.
     */
    private var selectedActivity: ActivityInfo? = null

    /**
     * Receives the result of loadActivityInfo and keeps only the entry whose activityId equals
     * getTransactionType(); Kotlin's first throws NoSuchElementException when no entry matches.
     */
    private val activityCallback = object : ReadActivityInfo.ActivityInfoCallback {
        override fun onSuccess(entity: Collection<ActivityInfo>) {
            selectedActivity = entity.first { it.activityId == getTransactionType() }
        }

        // UnknownException gets a message built from the throwable and any other failure a default
        // message; selectedActivity keeps its previous value.
        override fun onError(throwable: Throwable) {
            if (throwable is UnknownException) {
                ErrorReporter.showError(
                    ErrorMapper.buildThrowableError(throwable)
                )
            } else {
                ErrorReporter.showError(
                    ErrorMapper.buildDefaultError()
                )
            }
        }

        // Stale cached data still sets selectedActivity so weights can be shown, and the error is
        // only logged.
        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Collection<ActivityInfo>) {
            selectedActivity = cachedVersion.first { it.activityId == getTransactionType() }
            ChangersLogger.logThrowable(throwable)
        }
    }

    /**
     * Built on first use, which is the first loadActivityInfo call.
     */
    private val activityInfoRepo: ReadActivityInfo.ActivityInfoSource by lazy { ActivityInfoRepo(
        AuthTokenCache, App.couchbase, RetrofitProvider.sstRetrofit
    ) }

    private val trackingApi: TrackingApi = TrackingApi(AuthTokenCache)

    /**
     * One-way distance; calculateScaledDistance doubles it for return trips, while submit sends it
     * unchanged in each entry.
     */
    private var distance = Distance(kilometers = 0.0)

    /**
     * Defaults to today and is reset to today after a successful submit.
     */
    private var departureDate = LocalDate.now()

    /**
     * Null means a one-way trip; a non-null date doubles the scaled distance and adds a second
     * entry in submit.
     */
    private var returnDate: LocalDate? = null

    /**
     * Endpoints from a places search, shown for car and public transport; choosing an airport
     * clears both places.
     */
    private var fromPlace: Place? = null

    private var toPlace: Place? = null

    /**
     * Endpoints for plane trips; choosing a place clears both airports.
     */
    private var fromAirport: Airport? = null

    private var toAirport: Airport? = null

    fun getActivityInfo(): ActivityInfo? = selectedActivity

    private fun getReturnDate(): LocalDate? = returnDate

    fun getDefaultDepartureDate() = departureDate

    /**
     * Mapped from the transport mode and used to filter activity info, to limit the load request
     * and to tag submitted entries.
     */
    fun getTransactionType() = when(transport) {
        TransportType.PLANE -> {
            TransactionType.ACTIVITY_AIRPLANE
        }
        TransportType.CAR -> {
            TransactionType.ACTIVITY_CAR
        }
        TransportType.PUBLIC -> {
            TransactionType.ACTIVITY_PUBLIC_TRANSPORT
        }
    }

    private fun airportToLocation(airport: Airport) =
        Location("gps").apply {
            latitude = airport.latitudeDeg
            longitude = airport.longitudeDeg
        }

    /**
     * A place without coordinates maps to latitude and longitude 0, so distances are then measured
     * from that point.
     */
    private fun placeToLocation(place: Place) =
        Location("gps").apply {
            latitude = place.latLng?.latitude ?: 0.0
            longitude = place.latLng?.longitude ?: 0.0
        }

    /**
     * Copies the mutable fields into locals so the null checks smart-cast. A complete place pair
     * wins over a complete airport pair; if neither pair is complete the previous distance stays,
     * so picking only a from-place leaves the last value in place. distanceTo returns metres as a
     * Float, widened to Double for Distance.fromMeters.
     */
    private fun updateDistance() {
        val fromAirport = this.fromAirport
        val toAirport = this.toAirport
        val fromPlace = this.fromPlace
        val toPlace = this.toPlace

        ChangersLogger.logMessage(ActivityPresenter::class.simpleName, "FROM $fromPlace TO $toPlace")

        if (toPlace != null && fromPlace != null) {
            val from = placeToLocation(fromPlace)
            val to = placeToLocation(toPlace)
            distance = Distance.fromMeters(from.distanceTo(to).toDouble())
        } else if (toAirport != null && fromAirport != null) {
            val from = airportToLocation(fromAirport)
            val to = airportToLocation(toAirport)
            distance = Distance.fromMeters(from.distanceTo(to).toDouble())
        }
    }

    /**
     * Redraws the whole form from current state and runs after every state change. Plane shows
     * airport names, other modes place names, with an empty string for an unset end.
     */
    private fun refreshView() {
        view.setFromText(if (transport == TransportType.PLANE) {
            fromAirport?.name ?: ""
        } else {
            fromPlace?.name ?: ""
        })
        view.setToText(if (transport == TransportType.PLANE) {
            toAirport?.name ?: ""
        } else {
            toPlace?.name ?: ""
        })
        // Passes 0, the direction-scaled trip distance and the fixed value from
        // calculateDefaultDistance, in that order, into parameters named zeroValue, defaultValue
        // and maxValue.
        view.showDistances(zeroDistance(), calculateScaledDistance(), calculateDefaultDistance())
        // Public transport shows avoided CO2; plane and car both show emitted CO2 through
        // calculatePlaneWeight.
        if (transport == TransportType.PUBLIC) {
            view.showPublicWeight(calculatePublicWeight())
        } else {
            view.showWeight(calculatePlaneWeight())
        }
        view.showDepartureDate(departureDate)
        view.showReturnDate(returnDate)
        if (returnDate == null) {
            view.hideContent()
        } else {
            view.showError()
        }
    }

    /**
     * A return trip counts twice: a one-way 150 km becomes 300 km.
     */
    private fun calculateScaledDistance(): Distance {
        val multiplier = if (returnDate == null) 1 else 2
        return Distance(multiplier * distance.kilometers)
    }

    private fun calculatePlaneWeight(): Weight {
        return Weight(calculateScaledDistance().kilometers * (getActivityInfo()?.co2Emissions ?: 0.0))
    }

    /**
     * Fixed by mode and direction: plane gives 10,000 one way or 20,000 return, other modes 1,000
     * or 2,000.
     */
    private fun calculateDefaultDistance(): Distance {
        return Distance(when {
            transport == TransportType.PLANE && returnDate == null -> {
                10_000.0
            }
            transport == TransportType.PLANE && returnDate != null -> {
                20_000.0
            }
            transport != TransportType.PLANE && returnDate == null -> {
                1_000.0
            }
            else -> {
                2_000.0
            }
        })
    }

    private fun zeroDistance(): Distance {
        return Distance(0.0)
    }

    /**
     * Avoided CO2 per kilometre times scaled distance; for example 300 km at a factor of 0.1 gives
     * a weight of 30.
     */
    private fun calculatePublicWeight(): Weight {
        return Weight(calculateScaledDistance().kilometers * (getActivityInfo()?.co2Avoided ?: 0.0))
    }

    /**
     * Requests only this presenter's transaction type, with work on the IO dispatcher and the
     * callback on Main.
     */
    private fun loadActivityInfo() {
        ReadActivityInfo(
            activityCallback,
            CoroutineScope(Dispatchers.IO),
            CoroutineScope(Dispatchers.Main),
            activityInfoRepo,
            SharedTimeStore,
            SequenceStoreImpl,
            false,
            listOf(getTransactionType())
        ).perform()
    }

    /**
     * Switches back to one way, raising a negative distance to 0 before redrawing.
     */
    fun clearReturnDate() {
        returnDate = null
        if (distance.kilometers < zeroDistance().kilometers) {
            distance = zeroDistance()
        }
        refreshView()
    }

    /**
     * The dialog opens on the current return date or, when there is none, on the departure date.
     */
    fun showReturnDatePicker() {
        val initialDate = returnDate ?: departureDate
        view.showReturnDatePickerDialog(
            initialDate.year,
            initialDate.monthOfYear - 1, // Dialog month is 0-11
            initialDate.dayOfMonth
        )
    }

    /**
     * Picker months are 0-11 while LocalDate wants 1-12, hence month + 1. A return date earlier
     * than the new departure is moved up to it, so this change never leaves the return before the
     * departure.
     */
    fun onDepartureDateSet(year: Int, month: Int, day: Int) {
        departureDate = LocalDate(year, month + 1, day)
        if (returnDate?.isBefore(departureDate) == true) {
            returnDate = departureDate
        }
        refreshView()
    }

    /**
     * The typed value is the total trip, so it is halved for return trips before being stored as
     * one way: 300 with a return date stores 150. All endpoints are cleared, so the labels go
     * blank and a later pick starts a fresh pair. Miles go through Distance.fromMiles when
     * App.distanceUnit is MI.
     */
    fun onDistanceChanged(value: Double) {
        fromPlace = null
        toPlace = null
        fromAirport = null
        toAirport = null
        val usingMiles = App.distanceUnit == DistanceUnit.MI
        val isReturning = returnDate != null
        val divisor = if (isReturning) 2.0 else 1.0

        val correctedDistance = if (usingMiles) {
            Distance.fromMiles(value / divisor)
        } else {
            Distance(value / divisor)
        }

        distance = correctedDistance
        // Negative input is clamped; 0 divided by the divisor stays 0.
        if (distance.kilometers < zeroDistance().kilometers) {
            distance = Distance(zeroDistance().kilometers / divisor)
        }
        refreshView()
    }

    /**
     * Airports and places never mix: choosing one kind clears the other pair, and the distance is
     * recomputed only once both ends of one kind are set.
     */
    fun onFromAirportSelected(airport: Airport) {
        fromAirport = airport
        fromPlace = null
        toPlace = null
        updateDistance()
        refreshView()
    }

    fun onFromPlaceSelected(place: Place) {
        fromAirport = null
        toAirport = null
        fromPlace = place
        updateDistance()
        refreshView()
    }

    /**
     * Unlike onDepartureDateSet, this does not compare the date with the departure.
     */
    fun onReturnDateSet(year: Int, month: Int, day: Int) {
        returnDate = LocalDate(year, month + 1, day)
        refreshView()
    }

    fun onToAirportSelected(airport: Airport) {
        toAirport = airport
        fromPlace = null
        toPlace = null
        updateDistance()
        refreshView()
    }

    fun onToPlaceSelected(place: Place) {
        fromAirport = null
        toAirport = null
        toPlace = place
        updateDistance()
        refreshView()
    }

    /**
     * A half-filled endpoint pair shows the incomplete-form state; otherwise a scaled distance
     * under 1 metre calls showTooFarWarning and anything larger calls showLoadingDistance.
     */
    fun updateButtons() {
        val fromPlace = this.fromPlace
        val toPlace = this.toPlace
        val fromAirport = this.fromAirport
        val toAirport = this.toAirport
        when {
            fromPlace != null && toPlace == null ||
                    fromAirport != null && toAirport == null -> {
                view.showIncompleteForm()
            }
            else -> {
                if (calculateScaledDistance().toMeters() < 1.0) {
                    view.showTooFarWarning()
                } else {
                    view.showLoadingDistance()
                }
            }
        }
    }

    /**
     * Dates are sent at start of day; each entry spans one second from that moment in
     * yyyy-MM-dd'T'HH:mm:ssZZ form, plus unix seconds of the start. Both legs carry the one-way
     * distance, and twoWay only feeds the result shown after success: a 150 km return sends two
     * 150 km entries and reports 300 km.
     */
    fun submit() {
        val defaultDepartureDate = getDefaultDepartureDate().toDateTimeAtStartOfDay()
        val returningDate = getReturnDate()?.toDateTimeAtStartOfDay()
        val oneWay = distance
        val twoWay = if (returningDate != null) {
            Distance(2 * oneWay.kilometers)
        } else {
            oneWay
        }
        val entries = mutableListOf<CreateManualEntries.ManualEntry>(
            CreateManualEntries.ManualEntry(
                oneWay,
                defaultDepartureDate.toString("yyyy-MM-dd'T'HH:mm:ssZZ"),
                defaultDepartureDate.plusSeconds(1).toString("yyyy-MM-dd'T'HH:mm:ssZZ"),
                getTransactionType(),
                ValueFormatter.toUnixSeconds(defaultDepartureDate),
                null
                )
        )

        if (returningDate != null) {
            entries.add(
                CreateManualEntries.ManualEntry(
                    oneWay,
                    returningDate.toString("yyyy-MM-dd'T'HH:mm:ssZZ"),
                    returningDate.plusSeconds(1).toString("yyyy-MM-dd'T'HH:mm:ssZZ"),
                    getTransactionType(),
                    ValueFormatter.toUnixSeconds(returningDate),
                    null
                )
            )
        }

        CreateManualEntries(
            object : CreateManualEntries.ManualEntryCallback {
                // Counts a rate action, resets the form to today, one way, no endpoints and zero
                // distance, then shows the result.
                override fun onSuccess(transactions: List<CreateMobilityActivityResponse>) {
                    val appPrefs = App.prefs
                    appPrefs.rateActionsCounter += 1
                    appPrefs.rateActionsCounter
                    fromAirport = null
                    toAirport = null
                    fromPlace = null
                    toPlace = null
                    departureDate = LocalDate.now()
                    returnDate = null
                    distance = zeroDistance()
                    refreshView()
                    // twoWay was captured before the reset, so the shown distance and weight still
                    // reflect the submitted trip; the weight uses the mode's factor, avoided for
                    // public transport and emitted otherwise.
                    view.showResult(
                        twoWay,
                        transport != TransportType.PUBLIC,
                        Weight((if (transport == TransportType.PUBLIC) {
                            getActivityInfo()?.co2Avoided
                        } else {
                            getActivityInfo()?.co2Emissions
                        } ?: 0.0) * twoWay.kilometers)
                    )
                    view.hideLoading()
                }

                // Failures go to ErrorReporter and leave the form state unchanged.
                override fun onError(throwable: Throwable) {
                    ErrorReporter.handleThrowable(throwable)
                }

            },
            entries,
            RepositoryProvider.instance.provideActivityCacheRepository(),
            CoroutineScope(Dispatchers.Main),
            CoroutineScope(Dispatchers.IO)
        ).perform()
    }

    fun showDepartureDatePicker() {
        view.showDepartureDatePickerDialog(
            getDefaultDepartureDate().year,
            getDefaultDepartureDate().monthOfYear - 1,
            getDefaultDepartureDate().dayOfMonth
        )
    }

    /**
     * Draws the initial state before the activity info load starts, so weights show 0 until it
     * arrives.
     */
    fun start() {
        refreshView()
        loadActivityInfo()
    }

    /**
     * Screen callbacks driven by the presenter; month arguments to both picker dialogs are 0-11.
     */
    interface View2 {

        fun showDepartureDate(departureDate: LocalDate)

        fun showReturnDate(returnDate: LocalDate?)

        fun showDistances(zeroValue: Distance, defaultValue: Distance, maxValue: Distance)

        fun showWeight(weight: Weight)

        fun showPublicWeight(weight: Weight)

        fun showReturnDatePickerDialog(year: Int, month: Int, day: Int)

        fun showDepartureDatePickerDialog(year: Int, month: Int, day: Int)

        fun showIncompleteForm()

        fun showTooFarWarning()

        fun showLoadingDistance()

        fun showResult(distanceTraveled: Distance, emission: Boolean, weight: Weight)

        fun showError()

        fun setFromText(text: CharSequence)

        fun setToText(text: CharSequence)

        fun hideContent()

        fun hideLoading();

    }



}
