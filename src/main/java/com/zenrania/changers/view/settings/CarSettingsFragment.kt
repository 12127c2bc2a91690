/*
 * Lets the user pick a car fuel type and a per-100 km consumption, shows the resulting CO2 figure,
 * and saves the pair. onStart starts two reads at once, one for mobility settings and one for the
 * car type list. Each callback caches its list, and whichever arrives second calls onDataLoaded;
 * that wires the pickers, preselects petrol, and then replaces it with any saved car settings.
 * Picking a fuel type clears the consumption until a value is chosen from a generated range, and
 * confirming writes both values through SetCarFuel and finishes the activity. The onboarding
 * argument picks the layout, the confirm text and whether the info text or the close button shows.
 */
package com.zenrania.changers.view.settings

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.carsettings.CarTypeSlug
import com.zenrania.changers.domain.model.carsettings.FuelType
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.ReadCarTypesList
import com.zenrania.changers.domain.usecase.settings.ReadMobilitySettings
import com.zenrania.changers.domain.usecase.settings.SetCarFuel
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.SelectOptionFragment
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.android.synthetic.main.fragment_fueltype.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.atomic.AtomicBoolean

class CarSettingsFragment : ComponentFragmentBase() {

    /**
     * Full car type list from ReadCarTypesList; null until that read returns and again at the
     * start of each loadData.
     */
    private var fuelTypes: List<FuelType>? = null
    /**
     * Consumption the user currently has; also the start point of the next emissions animation and
     * one of the two values confirm needs.
     */
    private var fuelConsumption: Float? = null
    private var selectedFuelType: FuelType? = null
    /**
     * Set once in onCreateView from the IS_ONBOARDING argument, which counts as false when
     * arguments or the key are absent.
     */
    private var onboarding: Boolean = false

    /**
     * Cached result of ReadMobilitySettings; with fuelTypes it decides which callback is the
     * second and triggers onDataLoaded.
     */
    private var mobilitySettings: List<MobilitySettings>? = null

    /**
     * True while a load is running, so repeated onStart calls before the data arrives do not start
     * duplicate reads.
     */
    private val dataLoaded = AtomicBoolean(false)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Read here, before inflation, because it decides which layout is inflated.
        onboarding = arguments?.getBoolean("IS_ONBOARDING", false) ?: false

        val layout =
            if (onboarding) R.layout.fragment_fueltype
            else R.layout.fragment_fueltype_more

        return inflater.inflate(layout, container, false)
    }

    override fun onStart() {
        super.onStart()

        // getAndSet returns the old value, so only a start that finds the flag false runs the
        // setup below; onDataLoaded clears it, so each later start reloads fresh data.
        if (dataLoaded.getAndSet(true)) return

        resetFields()
        setupCloseButton()
        loadData()
    }

    private fun loadData() {
        showLoading()
        // Both caches are cleared before the reads so a list from an earlier load cannot be paired
        // with a new one.
        fuelTypes = null
        mobilitySettings = null

        ReadMobilitySettings(
            mobilitySettingsObserver,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            RepositoryProvider.instance.provideSettingsRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            false
        ).perform()

        ReadCarTypesList(
            fuelTypesObserver,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            RepositoryProvider.instance.provideSettingsPrefsRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            false
        ).perform()
    }

    private val fuelTypesObserver = FunctionReadCallback<List<FuelType>> {
        // Results can arrive after the fragment has left its activity; touching views then would
        // fail, so those results are dropped.
        if (!isAdded) return@FunctionReadCallback

        fuelTypes = it

        // If the settings read has not returned yet, stop here; the settings callback will find
        // this cached list and finish the load.
        val settings = mobilitySettings ?: return@FunctionReadCallback
        onDataLoaded(it, settings)
    }

    private val mobilitySettingsObserver = FunctionReadCallback<List<MobilitySettings>> {
        if (!isAdded) return@FunctionReadCallback

        mobilitySettings = it

        // Mirror of the check in fuelTypesObserver: only the later of the two callbacks reaches
        // onDataLoaded.
        val allFuelTypes = fuelTypes ?: return@FunctionReadCallback
        onDataLoaded(allFuelTypes, it)
    }

    private fun onDataLoaded(
        fuelTypes: List<FuelType>,
        mobilitySettings: List<MobilitySettings>
    ) {
        // Order matters: initFuelTypes preselects petrol, then restoreSavedSettings replaces that
        // choice when a saved car setting exists.
        initFuelTypes(fuelTypes)
        restoreSavedSettings(mobilitySettings)
        setupConfirmButton()
        setupSkipButton()
        hideLoading()
        // Clearing the flag lets the next onStart run a fresh load.
        dataLoaded.set(false)
    }

    private fun initFuelTypes(fuelTypes: List<FuelType>) {

        context ?: return

        fragment_carSettings_fuelTypeSpinner
            .setOnClickListener {
                // Entries without a display name are left out of the picker, and the click handler
                // filters the list the same way so a picked position maps to the same fuel type.
                val selectOptions = fuelTypes
                    .mapNotNull { it.displayName }

                val manager = childFragmentManager
                val tx = manager.beginTransaction()

                val dialog =
                    SelectOptionFragment.newInstance(ArrayList(selectOptions))
                // The listener is attached only after the transaction commits and the fragment is
                // resumed, so it goes onto the dialog instance that is actually shown.
                tx.runOnCommit {
                    lifecycleScope.launchWhenResumed {
                        dialog.setListener(object : SelectOptionFragment.OptionSelectedListener {
                            override fun onOptionSelected(position: Int, option: String) {
                                onFuelTypeSelected(fuelTypes.filter { it.displayName != null }, position)
                            }
                        })
                    }
                }
                dialog.show(tx, "fuel_picker")
            }

        // Petrol with its default consumption is preselected
        val petrol = fuelTypes.firstOrNull { it.slug == CarTypeSlug.PETROL.code }
        selectedFuelType = petrol
        fuelConsumption = petrol?.defaultConsumption

        // With petrol and its default consumption available, the emissions line shows a number;
        // otherwise it shows the empty placeholder.
        if (petrol != null && fuelConsumption != null) {
            animateEmissions(petrol, fuelConsumption!!)
        } else updateEmissionsText()
    }

    private fun restoreSavedSettings(
        mobilitySettings: List<MobilitySettings>
    ) {
        // Only the entry whose activity type is the car activity is used; with none, the petrol
        // preselection stays and the buttons keep their current visibility.
        val carSettings = mobilitySettings
            .firstOrNull { it.activityTypeId == TransactionType.ACTIVITY_CAR.code }
            ?: return

        fuelConsumption = carSettings.fuelConsumption
        selectedFuelType = carSettings.fuelType

        val fuelType = selectedFuelType
        val consumption = fuelConsumption

        // Fields, icon, picker and texts are filled only when both saved values exist and the
        // fragment still has a context.
        if (fuelType != null && consumption != null && context != null) {
            updateDescriptionIcon()
            animateEmissions(fuelType, consumption)
            setupConsumptionClick(fuelType)

            Sydalio.setText(
                fragment_carSettings_fuelTypeSpinner,
                fuelType.displayName
            )

            Sydalio.setText(
                fragment_carSettings_fuelConsumptionSpinner,
                formatConsumption(consumption, fuelType.unit ?: "")
            )
        }

        showConfirmButton()
        showSkipButton()
    }

    private fun onFuelTypeSelected(
        fuelTypes: List<FuelType>,
        position: Int
    ) {
        // position indexes the filtered list passed in from the picker, matching the order of the
        // options shown.
        val selectedFuel = fuelTypes[position]

        selectedFuelType = selectedFuel

        updateDescriptionIcon()
        updateFuelTypeText()
        setupConsumptionClick(selectedFuel)
        // Consumption ranges depend on the fuel type, so the old value is dropped and confirm is
        // hidden until a new consumption is chosen.
        clearFuelConsumption()
        updateEmissionsText()
        hideConfirmButton()
        showSkipButton()
    }

    private fun clearFuelConsumption() {
        fuelConsumption = null

        Sydalio.setText(
            fragment_carSettings_fuelConsumptionSpinner,
            ""
        )
    }

    private fun hideConfirmButton() {
        fragment_carSettings_confirmButton.visibility = View.INVISIBLE
    }

    private fun bindTexts(view: View) {

        Sydalio.setText(
            fragment_carSettings_title,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.car_settings_title))
        )

        Sydalio.setText(
            fragment_carSettings_description,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.car_settings_description))
        )

        Sydalio.setText(
            fragment_carSettings_fuelTypeHint,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.car_settings_fuel_type))
        )

        Sydalio.setText(
            fragment_carSettings_fuelConsumptionHint,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.car_settings_fuel_consumption_per_100km))
        )

        // During onboarding the button reads as continue, otherwise as save.
        val confirmText =
            if (onboarding) R.string.challenge_settings_continue_btn
            else R.string.challenge_settings_save_btn

        Sydalio.setText(
            fragment_carSettings_confirmButton,
            ValueFormatter.parseHtml(translation.formatSingle(confirmText))
        )

        Sydalio.setText(
            fragment_carSettings_skipButton,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.car_settings_skip))
        )

        Sydalio.setText(
            fragment_carSettings_infoMore,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.car_settings_you_can_change))
        )
    }

    private fun setupSkipButton() {
        fragment_carSettings_skipButton
            .setOnClickListener {

                Sydalio.setText(
                    fragment_carSettings_fuelTypeSpinner,
                    ""
                )

                Sydalio.setText(
                    fragment_carSettings_fuelConsumptionSpinner,
                    ""
                )

                // Skipping falls back to petrol at its default consumption; if there is no petrol
                // type or no default, the handler stops with both fields left blank.
                selectedFuelType =
                    fuelTypes?.firstOrNull { it.slug == CarTypeSlug.PETROL.code }
                fuelConsumption = selectedFuelType?.defaultConsumption

                val fuelType = selectedFuelType ?: return@setOnClickListener
                val consumption = fuelConsumption ?: return@setOnClickListener

                resetFields()
                hideSkipButton()
                showConfirmButton()
                animateEmissions(fuelType, consumption)
            }
    }

    private fun setupConfirmButton() {
        fragment_carSettings_confirmButton
            .setOnClickListener {

                // Both values are required; a tap with either one missing does nothing.
                val fuelType = selectedFuelType ?: return@setOnClickListener
                val consumption = fuelConsumption ?: return@setOnClickListener

                saveSettings(fuelType, consumption)
            }
    }

    private fun setupConsumptionClick(fuelType: FuelType) {

        fragment_carSettings_fuelConsumptionSpinner
            .setOnClickListener {

                val values = buildConsumptionValues(fuelType)

                val selectOptions = values.map { value ->
                    val unitStr = if (fuelType.unit == "litre") fuelType.unit + "s" else fuelType.unit
                    "${NumberFormatter.formatFloat(value)} $unitStr"
                }

                val manager = childFragmentManager
                val tx = manager.beginTransaction()
                val dialog =
                    SelectOptionFragment.newInstance(ArrayList(selectOptions))
                tx.runOnCommit {
                    lifecycleScope.launchWhenResumed {
                        dialog.setListener(object : SelectOptionFragment.OptionSelectedListener {
                            override fun onOptionSelected(index: Int, option: String) {
                                // index points into values, which has the same order as the labels
                                // shown.
                                val selected = values[index]
                                onConsumptionChanged(fuelType, selected)
                            }
                        })
                    }
                }
                dialog.show(tx, "consumption_picker")
            }
    }

    /**
     * Builds the consumption options from min to max inclusive. For example, min 4, max 6 and step
     * 0.5 give 4, 4.5, 5, 5.5, 6; a null min and max give only 0, and a null step counts as 0.1.
     */
    private fun buildConsumptionValues(fuelType: FuelType): ArrayList<Float> {
        var current = fuelType.minConsumption ?: 0f
        val max = fuelType.maxConsumption ?: 0f
        val step = fuelType.consumptionStep ?: .1f

        val result = arrayListOf<Float>()

        while (current <= max) {
            result += current
            // The sum is computed in decimal and then turned back into a float, so a step like 0.1
            // yields 4.1, 4.2 and so on without float drift that could skip the max or produce odd
            // labels.
            current = (current.toBigDecimal() + step.toBigDecimal()).toFloat()
        }

        return result
    }

    private fun onConsumptionChanged(
        fuelType: FuelType,
        newConsumption: Float
    ) {
        // Called before fuelConsumption is updated, because animateEmissions takes its start value
        // from the old consumption.
        animateEmissions(fuelType, newConsumption)

        fuelConsumption = newConsumption

        Sydalio.setText(
            fragment_carSettings_fuelConsumptionSpinner,
            formatConsumption(newConsumption, fuelType.unit ?: "")
        )

        showConfirmButton()
        showSkipButton()
    }

    private fun updateDescriptionIcon() {

        val ctx = context ?: return

        val slug = selectedFuelType?.slug
        // Both electricity slugs use the green car icon; any other slug, or no selection, uses the
        // default icon.
        val icon = when (slug) {
            CarTypeSlug.ELECTRICITY_MIX.code,
            CarTypeSlug.ELECTRICITY_RENEWABLE.code ->
                R.drawable.ic_car_setting_greencar
            else -> R.drawable.ic_car_settings
        }

        val drawable = ContextCompat.getDrawable(ctx, icon)

        // The icon is placed below the description text.
        fragment_carSettings_description.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            null,
            drawable
        )
    }

    private fun animateEmissions(
        fuelType: FuelType,
        newConsumption: Float
    ) {
        // Starts from the emissions at the stored consumption (0 when none) and moves to the
        // emissions at the new consumption.
        val start = computeEmissions(
            fuelConsumption ?: 0f,
            fuelType
        )

        val end = computeEmissions(
            newConsumption,
            fuelType
        )

        ValueAnimator.ofFloat(start, end).apply {
            addUpdateListener { anim ->
                context ?: return@addUpdateListener
                val value =
                    String.format("%.1f", anim.animatedValue as Float)
                Sydalio.setText(
                    fragment_carSettings_emissions,
                    ValueFormatter.parseHtml(
                        translation.formatWithUnit(
                            R.string.co2_emission_s,
                            value
                        )
                    )
                )
            }
            // One second, in milliseconds.
            duration = 1000
            this.start()
        }
    }

    private fun computeEmissions(
        consumption: Float,
        fuelType: FuelType
    ): Float {
        // Consumption is per 100 km, so it is scaled by the fuel's CO2 figure and divided by 100.
        // For example, 6 and 230 give 6 × 230 / 100 = 13.8; a null CO2 figure gives 0.
        return consumption * (fuelType.co2Emissions ?: 0f) / 100f
    }

    private fun saveSettings(
        fuelType: FuelType,
        consumption: Float
    ) {
        showLoading()

        SetCarFuel(
            object : SetCarFuel.SetCarFuelCallback {

                override fun onError(throwable: Throwable) {
                    // Errors are reported even when the fragment is detached; only the loading
                    // view update needs the fragment to still be attached.
                    ErrorReporter.handleThrowable(throwable)
                    if (!isAdded) return
                    hideLoading()
                }

                override fun onSuccess(profile: MobilitySettings) {

                    if (!isAdded) return
                    val activity = lifecycleActivity ?: return

                    // During onboarding, the next onboarding screen is started before this
                    // activity finishes; outside onboarding the activity just closes.
                    if (onboarding) {
                        activity.startActivity(
                            OnboardingController
                                .nextFrom(activity, FuelTypeActivity)
                        )
                    }

                    hideLoading()
                    activity.finish()
                }
            },
            CoroutineScope(Dispatchers.IO),
            CoroutineScope(Dispatchers.Main),
            RepositoryProvider.instance.provideSettingsRepository(),
            fuelType,
            consumption
        ).perform()
    }

    private fun updateInfoVisibility() {
        // Onboarding shows the info text and hides the close button; otherwise the other way
        // round.
        fragment_carSettings_infoMore.visibility = if (onboarding) View.VISIBLE else View.GONE
        fragment_carSettings_close.visibility = if (onboarding) View.GONE else View.VISIBLE
    }

    private fun updateFuelTypeText() {
        Sydalio.setText(
            fragment_carSettings_fuelTypeSpinner,
            selectedFuelType?.displayName ?: ""
        )
    }

    private fun updateEmissionsText() {
        Sydalio.setText(
            fragment_carSettings_emissions,
            ValueFormatter.parseHtml(
                translation
                    .formatWithUnit(
                        R.string.co2_emission_s,
                        translation.formatSingle(R.string.car_settings_empty_value)
                    )
            )
        )
    }

    /**
     * Blanks the consumption field and shows the empty emissions line, but leaves the fuel type
     * text and the stored values as they are.
     */
    private fun resetFields() {
        Sydalio.setText(
            fragment_carSettings_fuelConsumptionSpinner,
            ""
        )

        updateEmissionsText()
    }

    private fun showConfirmButton() {
        fragment_carSettings_confirmButton.visibility = View.VISIBLE
    }

    private fun hideSkipButton() {
        fragment_carSettings_skipButton.visibility = View.INVISIBLE
    }

    private fun showSkipButton() {
        fragment_carSettings_skipButton.visibility = View.VISIBLE
    }

    private fun showLoading() {
        fragment_carSettings_loading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        fragment_carSettings_loading.visibility = View.GONE
    }

    private fun setupCloseButton() {
        fragment_carSettings_close
            .setOnClickListener {
                if (isAdded) lifecycleActivity?.finish()
            }
    }

    /**
     * Produces one decimal place, so 5.25 becomes "5.3", and adds an s only for the unit "litre".
     */
    fun formatConsumption(selected: Float, unit: String): String {
        return translation.formatWithUnit(
            R.string.s_s,
            String.format("%.1f", selected),
            unit + if (unit == "litre") "s" else ""
        )
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Texts and visibility are set once per created view, separate from the data load in
        // onStart.
        bindTexts(view)
        updateInfoVisibility()
    }

    companion object
}
