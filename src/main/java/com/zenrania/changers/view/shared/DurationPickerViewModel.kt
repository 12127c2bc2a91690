/*
 * Holds the state of an hours-and-minutes duration picker: title, message, button action and the
 * min and max bounds in minutes come from SavedStateHandle. totalMinutes starts at the minimum,
 * and the hour and minute setters feed it through adjustMinutes, which keeps it within the bounds.
 * Observable is implemented by hand with a PropertyChangeRegistry, so bound views re-read the
 * derived hour and minute values after each adjustment.
 */
package com.zenrania.changers.view.shared

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator

import javax.inject.Inject

class DurationPickerViewModel @Inject constructor(
	private val savedStateHandle: SavedStateHandle,
	private val translation: Translator) : ViewModel(), LifecycleObserver, Observable {

	/**
	 * A missing key throws NullPointerException through !!, so all of these keys must be supplied.
	 */
	val title: String = savedStateHandle["title"]!!
	val message: String = savedStateHandle["message"]!!
	val buttonAction: String = savedStateHandle["argument_button_action"]!!
	/**
	 * Read as Number so that any stored numeric type converts to Int.
	 */
	private var minDuration: Int = savedStateHandle.get<Number>("min_duration")!!.toInt()
	private var maxDuration: Int = savedStateHandle.get<Number>("max_duration")!!.toInt()
	val hoursLabel = translation.formatSingle(R.string.hours_label)
	val minutesLabel = translation.formatSingle(R.string.minutes_label)

	var totalMinutes = 0
		private set

	private val callbacks: PropertyChangeRegistry by lazy { PropertyChangeRegistry() }

	init {
		// Enforces 0 <= minDuration < maxDuration before the starting value is set.
		if (minDuration < 0) {
			throw IllegalArgumentException("minDuration ($minDuration) cannot be negative)")
		}
		if (minDuration >= maxDuration) {
			throw IllegalArgumentException("minDuration ($minDuration) must be less than maxDuration ($maxDuration)")
		}

		totalMinutes = minDuration
	}

	/**
	 * When a minute change overflows the maximum, an hour is taken off instead of capping. With
	 * bounds 0..90 at 1h00, setMinutes(45) gives 105 and becomes 45; from 0h30, setHours(2) gives
	 * 150 and is capped at 90.
	 */
	private fun adjustMinutes(minutes: Int, canChangeHours: Boolean) {
		ChangersLogger.logMessage("DurationPickerViewModel", "ADJUST MINUTES: $minutes")
		var adjustedMinutes = minutes

		if (adjustedMinutes < minDuration) {
			adjustedMinutes = minDuration
		} else if ((adjustedMinutes > maxDuration) && canChangeHours) {
			adjustedMinutes -= 60
			adjustedMinutes = Math.max(adjustedMinutes, minDuration)
		} else if (adjustedMinutes > maxDuration) {
			adjustedMinutes = maxDuration
		}

		totalMinutes = adjustedMinutes

		// Notify the UI we change properties
		callbacks.notifyCallbacks(this, 0, null)
		ChangersLogger.logMessage("DurationPickerViewModel", "ADJUSTED MINUTES: $totalMinutes")
	}

	// MARK: OBSERVABLE STUFF

	fun notifyAllChanged() {
		callbacks.notifyChange(this, 10)
	}

	override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
		callbacks.add(callback)
	}

	override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
		callbacks.remove(callback)
	}

	// MARK: Defaults, limits

	val selectedHours: Int get() = totalMinutes / 60
	val maxHours: Int get() = maxDuration / 60
	/**
	 * Once the maximum reaches an hour, any minute 0..59 can be picked; otherwise the maximum
	 * itself is the limit, so a maximum of 45 gives 45.
	 */
	val maxMinutesInHour : Int get() {
		return if (maxDuration >= 60) {
			59
		} else {
			maxDuration
		}
	}

	val selectedMinutes: Int
		get() = totalMinutes % 60
	val defaultHours: Int
		get() = 0
	val defaultMinutes: Int
		get() = 0

	fun setHours(newValue: Int)  {
		adjustMinutes(newValue * 60 + selectedMinutes, false)
	}

	fun setMinutes(newValue: Int) {
		adjustMinutes(selectedHours * 60 + newValue, true)
	}

}
