/*
 * Shows a summary after a manually entered activity is saved: the distance and CO2 amount passed
 * in, plus the user's resulting net CO2 for the current year. newInstance packs the values into a
 * Bundle, and onCreateView reads them back into fields. onViewCreated then picks an illustration,
 * starts a statistics read and wires the buttons. The statistics callback runs showSummary, which
 * converts units per App settings, adds or subtracts the new amount from the yearly net and fills
 * both message lines. The binding is cleared in onDestroyView, so every later access goes through
 * safe calls.
 */
package com.zenrania.changers.view.manualentry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.lifecycle.lifecycleScope
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.binding.ManualEntrySavedDialogBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.LocalDate
import kotlin.math.abs

/**
 * Dialog to display the summary when user has saved manually entered activity
 */
class ManualEntrySavedDialog: HiltManualEntryFragment() {

    /**
     * Hands the statistics result, which may be null, to showSummary once the read started in
     * onViewCreated completes.
     */
    private val statisticsCallback = FunctionReadCallback<UserStatistics> { showSummary(it) }

    /**
     * Non-null only between onCreateView and onDestroyView; code running outside that window sees
     * null and skips its view updates.
     */
    private var binding: ManualEntrySavedDialogBinding? = null

    /**
     * Must be filled by readArguments before showSummary runs, so the dialog has to be built
     * through newInstance; reading these fields before they are set throws.
     */
    private lateinit var distance: Distance
    private lateinit var co2: Weight
    /**
     * When true, co2 is an emission and is subtracted from the yearly net; otherwise it is added
     * as a saving.
     */
    private var isEmission = false

    /**
     * Set through setListener; the close and accept buttons do nothing if no listener was set.
     */
    private var listener: DismissListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ManualEntrySavedDialogBinding.inflate(inflater, container, false)
        val root = binding!!.root
        // Arguments are read here so the fields are ready before onViewCreated starts the
        // statistics read whose callback uses them.
        readArguments()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val image = binding?.image
        if (image != null) {
            // This return leaves the whole method, so without a context the statistics read and
            // the click listeners are skipped as well.
            val context = context ?: return

            // Alternates between the two illustrations depending on the current time
            val imageResource = if (System.currentTimeMillis() % 2L != 0L) R.drawable.me_1 else R.drawable.me_2

            image.setImageDrawable(ContextCompat.getDrawable(context, imageResource))
        }

        // The message lines stay empty until this read delivers its result to statisticsCallback.
        ReadCurrentUserStatistics(statisticsCallback, CoroutineScope(Dispatchers.IO), lifecycleScope,
            RepositoryProvider.instance.provideGroupRepository(), SequenceStoreImpl, SharedTimeStore, true).perform()

        setClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; a statistics callback arriving later then finds a null binding
        // and updates nothing.
        binding = null
    }

    private fun showSummary(userStats: UserStatistics?) {
        // The statistics result can arrive after the fragment is detached, and the translation and
        // context lookups below need it attached.
        if (!isAdded) return
        binding?.acceptButton?.text = translation.formatSingle(R.string.prompt_close)

        val isImperialDistance = App.distanceUnit == DistanceUnit.MI
        val isImperialWeight = App.weightUnit == WeightUnit.LB
        context ?: return
        binding?.title?.text = translation.formatSingle(R.string.prompt_manualEntrySaved_title)

        val stringKmResourceId = if (isImperialDistance) R.string.number_and_mi else R.string.number_and_km
        // Distance is held in kilometers and converted to miles only for display.
        val distanceValue = if (isImperialDistance) distance.toMiles() else distance.kilometers
        val formattedDistance = translation.formatWithUnit(
            stringKmResourceId,
            NumberFormatter.formatDouble(distanceValue))

        val stringCo2ResourceId = if (isImperialWeight) R.string.number_and_lb else R.string.number_and_kg
        val co2Contribution = if (isImperialWeight) co2.toPounds() else co2.kg

        val formattedCo2 = translation.formatWithUnit(
            stringCo2ResourceId,
            NumberFormatter.formatDouble(co2Contribution))

        val emissionMessage = translation.formatSingle(
            if (isEmission) R.string.prompt_manualEntrySaved_emissions else R.string.prompt_manualEntrySaved_savings)


        // Holds only the year number, which is compared as a string against the stored year
        // records.
        val currentDate = LocalDate.now().year

        val statsRecordOfCurrentYear = userStats?.years?.find {
            it.year == currentDate.toString()
        }
        // With no statistics or no record for this year, the net starts from 0.0.
        val currentNetCo2 = statsRecordOfCurrentYear?.netCo2?.kg ?: 0.0
        // Example: a current net of 10.0 kg with a 3.0 kg emission gives 7.0; the same amount as a
        // saving gives 13.0.
        val newNetCo2 = currentNetCo2 + (if (isEmission) -co2.kg else co2.kg)

        // A negative net uses the emissions wording; zero or positive uses the savings wording.
        val totalCarbonSavingMessage = translation.formatSingle(
            if (newNetCo2 < 0) R.string.prompt_manualEntrySaved_emissions else R.string.prompt_manualEntrySaved_savings)
        // The sign is carried by the wording, so the absolute value is shown: a net of -4.0 kg
        // displays as 4.0 kg with the emissions text, converted to pounds for imperial weight.
        val carbonMessage = abs(newNetCo2).let {
            Weight(it).let { weight ->
                if(isImperialWeight) weight.toPounds() else weight.kg
            }
        }.let {
            translation.formatWithUnit(stringCo2ResourceId,  NumberFormatter.formatDouble(it))
        }

        binding?.messageLine1?.text = ValueFormatter.parseHtml(translation.formatWithUnit(
            R.string.weve_added_s_and_s_s,
            formattedDistance,
            formattedCo2,
            emissionMessage
        ))
        binding?.messageLine2?.text = ValueFormatter.parseHtml(translation.formatWithUnit(
            R.string.your_new_co2_footprint_is_s_s,
            carbonMessage,
            totalCarbonSavingMessage
        ))
        // The link button is hidden, although its text and click listener are still set.
        binding?.linkButton?.isInvisible = true
        binding?.linkButton?.text = ValueFormatter.parseHtml(translation.formatSingle(R.string.prompt_go_to_statistics))
    }

    private fun setClickListeners() {
        binding?.apply {
            closeButton?.setOnClickListener {
                listener?.onDismiss()
            }
            acceptButton?.setOnClickListener {
                listener?.onDismiss()
            }
            linkButton?.setOnClickListener {
                // Unlike the other two buttons, this one dismisses directly and does not notify
                // the listener.
                dismiss()
            }
        }
    }

    /**
     * The keys match those written by newInstance; with null arguments the lateinit fields stay
     * unset.
     */
    private fun readArguments() {
        arguments?.apply {
            co2 = Weight(getDouble(WEIGHT))
            distance = Distance(getDouble(DISTANCE))
            isEmission = getBoolean(IS_EMISSION)
        }
    }

    /**
     * Sets a listener
     */
    fun setListener(listener: DismissListener): ManualEntrySavedDialog {
        // Returns the dialog itself so the call can be chained after newInstance.
        this.listener = listener
        return this
    }

    /**
     * Dismiss listener
     */
    interface DismissListener {
        /**
         * Called upon dismission by user
         */
        fun onDismiss()
    }

    companion object {

        /**
         * These keys are shared by newInstance when writing and by readArguments when reading.
         */
        private const val WEIGHT = "KG"
        private const val DISTANCE = "KM"
        private const val IS_EMISSION = "IS_EMISSION"

        /**
         * Creates a new instance
         * @param distance to pass along
         * @param co2 to pass along
         * @param isEmission whether or not the contribution is to be subtracted
         * @return [ManualEntrySavedDialog]
         */
        fun newInstance(distance: Distance, co2: Weight, isEmission: Boolean): ManualEntrySavedDialog {
            val dialog = ManualEntrySavedDialog()
            val args = Bundle()
            // Raw kilometers and kilograms are stored; unit conversion happens only at display
            // time in showSummary.
            args.putDouble(DISTANCE, distance.kilometers)
            args.putDouble(WEIGHT, co2.kg)
            args.putBoolean(IS_EMISSION, isEmission)
            dialog.arguments = args
            return dialog
        }
    }
}
