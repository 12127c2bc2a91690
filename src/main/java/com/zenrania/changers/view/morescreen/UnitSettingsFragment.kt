/*
 * Lets the user pick a distance unit (km or miles) and a weight unit (kg or pounds) through four
 * checkboxes that behave as two exclusive pairs. When the view is created, it wires the checkboxes
 * to onClick, fills the labels and ticks boxes from the shared App.distanceUnit and
 * App.weightUnit. A click builds a ChooseDistanceUnit or ChooseWeightUnit use case and calls
 * perform; the result comes back through the two listener objects. On success a listener writes
 * the new unit into App and re-ticks its pair; on failure it reports the error through
 * ErrorReporter.
 */
package com.zenrania.changers.view.morescreen

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.usecase.settings.ChooseDistanceUnit
import com.zenrania.changers.domain.usecase.settings.ChooseWeightUnit
import com.zenrania.changers.domain.usecase.settings.WeightUnitCallback
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.view.customviews.StyleableCheckBox
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class UnitSettingsFragment:Hilt_UnitSettingsFragment(), View.OnClickListener {
    /**
     * On success this stores the unit in the shared App.distanceUnit, which restoreUnitSelections
     * reads the next time the view is built, and then it sets the checkbox pair to match.
     */
    private val distanceUnitListener:ChooseDistanceUnit.DistanceUnitCallback = object : ChooseDistanceUnit.DistanceUnitCallback {
        override fun onError(t: Throwable) {
            // The detail text falls back from localizedMessage to message to the full stack trace,
            // so it is never null even for a throwable with no message.
            ErrorReporter.instance.showError(ErrorInfo("Cannot set distance unit.", t.localizedMessage?:t.message?: Log.getStackTraceString(t)))
        }
        override fun onSuccess(newUnit: DistanceUnit) {
            App.distanceUnit = newUnit
            updateDistanceCheckBoxes(newUnit == DistanceUnit.MI)
        }
    }
    /**
     * This is the weight counterpart of distanceUnitListener; onWeightUnitLoaded is the success
     * path, writing App.weightUnit and re-ticking the kg and pounds pair.
     */
    private val weightUnitListener:WeightUnitCallback = object : WeightUnitCallback {
        override fun onError(t: Throwable) {
            ErrorReporter.instance.showError(ErrorInfo("Cannot set weight unit.", t.localizedMessage?:t.message?: Log.getStackTraceString(t)))
        }
        override fun onWeightUnitLoaded(newUnit: WeightUnit) {
            App.weightUnit = newUnit
            updateWeightCheckBoxes(newUnit == WeightUnit.LB)
        }
    }
    companion object
    private fun chooseDistanceUnit(newDistanceUnit: DistanceUnit){
        // Each click constructs a fresh use case with a new IO-dispatcher scope and this
        // fragment's lifecycleScope, and the outcome is delivered to distanceUnitListener.
        ChooseDistanceUnit(distanceUnitListener, CoroutineScope(Dispatchers.IO), this.lifecycleScope, settingsRepository, newDistanceUnit)
                .perform()
    }
    private fun chooseWeightUnit(newWeightUnit: WeightUnit){
        // The weight use case takes settingsStore where the distance one takes settingsRepository,
        // and it reports back to weightUnitListener.
        ChooseWeightUnit(weightUnitListener, CoroutineScope(Dispatchers.IO), this.lifecycleScope, settingsStore, newWeightUnit)
                .perform()
    }
    /**
     * Needs the inflated view. Each string is read from translation and parsed as HTML before
     * Sydalio sets it.
     */
    private fun updateLabels(){
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_unitSettings_distanceSectionTitle), ValueFormatter.instance.parseHtml(translation.getString(com.zenrania.changers.allianz.R.string.unit_section_first_title)))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_unitSettings_weightSectionTitle), ValueFormatter.instance.parseHtml(translation.getString(com.zenrania.changers.allianz.R.string.unit_section_second_title)))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_unitSettings_kmTextView), ValueFormatter.instance.parseHtml(translation.getString(com.zenrania.changers.allianz.R.string.unit_distance_km)))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_unitSettings_kgTextView), ValueFormatter.instance.parseHtml(translation.getString(com.zenrania.changers.allianz.R.string.unit_weight_kg)))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_unitSettings_lbTextView), ValueFormatter.instance.parseHtml(translation.getString(com.zenrania.changers.allianz.R.string.unit_weight_pounds)))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_unitSettings_mileTextView), ValueFormatter.instance.parseHtml(translation.getString(com.zenrania.changers.allianz.R.string.unit_distance_mile)))
    }
    /**
     * The two boxes are always set together so that exactly one is ticked. For example, true ticks
     * miles and clears km, and false ticks km and clears miles.
     */
    private fun updateDistanceCheckBoxes(isInMiles: Boolean){
        if (isInMiles) {
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_miles).isChecked = true
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_km).isChecked = false
        } else {
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_miles).isChecked = false
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_km).isChecked = true
        }
    }
    /**
     * The screen shows whatever units are currently held in App, including any stored by earlier
     * successful callbacks.
     */
    private fun restoreUnitSelections(){
        updateDistanceCheckBoxes(App.distanceUnit == DistanceUnit.MI)
        updateWeightCheckBoxes(App.weightUnit == WeightUnit.LB)
    }
    private fun updateWeightCheckBoxes(isInPounds: Boolean){
        if (isInPounds) {
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_pounds).isChecked = true
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_kg).isChecked = false
        } else {
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_pounds).isChecked = false
            requireView().findViewById<StyleableCheckBox>(R.id.checkbox_kg).isChecked = true
        }
    }

    /**
     * Each checkbox id maps to one unit. Clicks on any other view match no branch and do nothing,
     * and a click on an already ticked box still runs the use case again.
     */
    override fun onClick(view: View) {
        when(view.id)
        {
            com.zenrania.changers.allianz.R.id.checkbox_kg -> chooseWeightUnit(WeightUnit.KG)
            com.zenrania.changers.allianz.R.id.checkbox_km -> chooseDistanceUnit(DistanceUnit.KM)
            com.zenrania.changers.allianz.R.id.checkbox_miles -> chooseDistanceUnit(DistanceUnit.MI)
            com.zenrania.changers.allianz.R.id.checkbox_pounds -> chooseWeightUnit(WeightUnit.LB)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This opts in to menu callbacks so that onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.zenrania.changers.allianz.R.layout.fragment_unit_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId)
        {
            // The up/home button finishes the hosting activity and consumes the event. With no
            // attached activity, control falls through to super.
            android.R.id.home -> {
                lifecycleActivity?.let { activity ->
                    activity.finish()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<StyleableCheckBox>(R.id.checkbox_km).setOnClickListener(this)
        requireView().findViewById<StyleableCheckBox>(R.id.checkbox_miles).setOnClickListener(this)
        requireView().findViewById<StyleableCheckBox>(R.id.checkbox_pounds).setOnClickListener(this)
        requireView().findViewById<StyleableCheckBox>(R.id.checkbox_kg).setOnClickListener(this)
        // Listeners are attached first, then the labels are filled, and the boxes are restored
        // last, after the view exists, because both helpers call requireView.
        updateLabels()
        restoreUnitSelections()
    }
}
