/*
 * Shows and edits car pooling for the car entry of the user's mobility settings: how many people
 * ride together and what share percent is pooled. onStart loads the settings with
 * ReadMobilitySettings, and mobilitySettingsState picks the car entry. bindSettings then fills the
 * fields, wires the buttons and hides the loading overlay. Two picker dialogs write selectedPeople
 * and selectedSharePercent, and bindSpinners redraws the fields, the confirm button and the
 * emissions estimate. Confirm saves with SetCarpooling, or with StopCarpooling when nothing is
 * chosen, while skip always clears and stops. Both success callbacks finish the host activity,
 * first moving to the next onboarding step when IS_ONBOARDING was set.
 */
package com.zenrania.changers.view.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.allianz.R as AppR
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.ReadMobilitySettings
import com.zenrania.changers.domain.usecase.settings.SetCarpooling
import com.zenrania.changers.domain.usecase.settings.StopCarpooling
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableEditText
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.SelectOptionFragment
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class CarpoolingFragment : HiltChallengeFragmentBase() {
    /**
     * Read from the IS_ONBOARDING argument in onCreateView. It picks the layout, the button
     * labels, whether the close button shows, and whether a successful save opens the next
     * onboarding screen.
     */
    private var isOnboarding = false
    /**
     * Null means no choice yet. Otherwise it holds a value from MIN_PEOPLE to MAX_PEOPLE, or the
     * stored poolingQuantity.
     */
    private var selectedPeople: Int? = null
    /**
     * Null means no choice yet. Otherwise it holds a multiple of SHARE_STEP from MIN_SHARE_PERCENT
     * to MAX_SHARE_PERCENT, or the stored poolingPercentage.
     */
    private var selectedSharePercent: Int? = null
    /**
     * Cached car entry from the last load. bindSpinners reads its co2Emissions for the estimate.
     */
    private var mobilitySettings: MobilitySettings? = null

    private val mobilitySettingsState = FunctionReadCallback<List<MobilitySettings>> {
        // Takes the first entry whose activityTypeId equals the car transaction code. Entries for
        // other activity types are ignored.
        val carTrackingSettings = it.find { it.activityTypeId == TransactionType.ACTIVITY_CAR.code }
        if (carTrackingSettings != null) {
            // Cached before the isAdded check, so the entry is kept even when the fragment is
            // detached and nothing is drawn.
            mobilitySettings = carTrackingSettings
            if (isAdded.not()) return@FunctionReadCallback
            bindSettings(carTrackingSettings)
        } else if (isAdded) {
            requireView().findViewById<FrameLayout>(R.id.fragment_carpooling_loading).visibility = View.GONE
            loadStarted.set(false)
        }
    }

    private val stopCallback = object : StopCarpooling.StopCarpoolingCallback {
        // Handles the result of StopCarpooling, called from either submitCarpooling or
        // resetCarpooling.
        override fun onSuccess(carSettings: MobilitySettings) {
            if (isAdded.not()) return

            bindSettings(carSettings)
            if (isOnboarding) {
                openCarpoolingActivity()
            }

            // Runs whether or not onboarding is on. Outside onboarding the screen closes after
            // saving; during onboarding the next screen has already been started just above.
            activity?.finish()
        }

        override fun onError(throwable: Throwable) {
            // On failure the screen stays open and the error is passed to ErrorReporter. No field
            // or selection is reset.
            ErrorReporter.instance.handleThrowable(throwable)
        }
    }

    private val setCallback = object : SetCarpooling.SetCarpoolingCallback {
        // Handles the result of SetCarpooling. It does the same steps as the stop callback,
        // binding the saved settings before leaving.
        override fun onSuccess(carSettings: MobilitySettings) {
            if (isAdded.not()) return

            bindSettings(carSettings)
            if (isOnboarding) {
                openCarpoolingActivity()
            }

            activity?.finish()
        }

        override fun onError(throwable: Throwable) {
            ErrorReporter.instance.handleThrowable(throwable)
        }
    }

    /**
     * Guards onStart so a second start does not begin a second load while one is running. It is
     * cleared by bindSettings, or by mobilitySettingsState when no car entry is found.
     */
    private val loadStarted = AtomicBoolean(false)

    private fun updateCloseButtonVisibility() {
        val closeButton = requireView().findViewById<StyleableImageButton>(R.id.fragment_carpooling_close)
        // During onboarding the user must use confirm or skip, so the close button is hidden.
        closeButton.visibility = if (isOnboarding) View.GONE else View.VISIBLE
    }

    private fun bindSettings(carTrackingSettings: MobilitySettings) {
        // Listeners are attached here rather than in onViewCreated. The fields therefore only
        // react once settings with a car entry have loaded.
        requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_howManySpinner).setOnClickListener(PeopleClickListener())

        requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_shareSpinner).setOnClickListener(ShareClickListener())

        requireView().findViewById<StyleableImageButton>(R.id.fragment_carpooling_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isAdded) return
                activity?.finish()
            }
        })

        // poolingEnabled is nullable, and only an explicit true restores the stored values. With
        // null or false, both selections keep their current values.
        if (carTrackingSettings.poolingEnabled == true) {
            val poolingQuantity = carTrackingSettings.poolingQuantity
            if (poolingQuantity != null) {
                // The stored quantity is converted with toInt before it becomes the selection. The
                // stored percentage below goes through the same step.
                val people = poolingQuantity.toInt()
                selectedPeople = people
                Sydalio.setText(
                    requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_howManySpinner),
                    translation.formatRange(
                        AppR.plurals.car_settings_s_people,
                        people,
                        NumberFormatter.instance.formatWholeInt(people)
                    )
                )
            }

            val poolingPercentage = carTrackingSettings.poolingPercentage
            if (poolingPercentage != null) {
                val percent = poolingPercentage.toInt()
                selectedSharePercent = percent
                Sydalio.setText(
                    requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_shareSpinner),
                    translation.formatWithUnit(AppR.string.s_percent, NumberFormatter.instance.formatWholeInt(percent))
                )
            }
        }

        requireView().findViewById<StyleableButton>(R.id.fragment_carpooling_confirmButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitCarpooling()
            }
        })

        requireView().findViewById<StyleableButton>(R.id.fragment_carpooling_skipButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                resetCarpooling()
            }
        })

        // Redraws the fields from the selections just set. This also computes the emissions
        // estimate from the freshly cached mobilitySettings.
        bindSpinners()

        val loading = requireView().findViewById<FrameLayout>(R.id.fragment_carpooling_loading)
        loading.visibility = View.GONE
        // Clearing the flag lets a later onStart reload the settings.
        loadStarted.set(false)
    }

    private fun bindTexts() {
        val title = requireView().findViewById<StyleableTextView>(R.id.fragment_carpooling_title)
        Sydalio.setText(title, ValueFormatter.instance.parseHtml(translation.formatSingle(AppR.string.car_pooling_title)))

        val description = requireView().findViewById<StyleableTextView>(R.id.fragment_carpooling_description)
        Sydalio.setText(
            description,
            ValueFormatter.instance.parseHtml(translation.formatSingle(AppR.string.car_pooling_description))
        )

        val emissions = requireView().findViewById<StyleableTextView>(R.id.fragment_carpooling_emissions)
        // Until settings arrive, the emissions line shows the unit text filled with the
        // empty-value placeholder. bindSpinners replaces it later.
        Sydalio.setText(
            emissions,
            ValueFormatter.instance.parseHtml(
                translation.formatWithUnit(
                    AppR.string.co2_emission_s,
                    translation.formatSingle(AppR.string.car_settings_empty_value)
                )
            )
        )

        val howManyHint = requireView().findViewById<StyleableTextView>(R.id.fragment_carpooling_howManyHint)
        Sydalio.setText(howManyHint, ValueFormatter.instance.parseHtml(translation.formatSingle(AppR.string.car_pooling_how_many)))
        // Both picker fields start blank. bindSettings or bindSpinners fills them once a selection
        // exists.
        Sydalio.setText(requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_howManySpinner), "")

        val shareHint = requireView().findViewById<StyleableTextView>(R.id.fragment_carpooling_consumptionHint)
        Sydalio.setText(
            shareHint,
            ValueFormatter.instance.parseHtml(translation.formatSingle(AppR.string.car_pooling_share))
        )
        Sydalio.setText(requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_shareSpinner), "")

        val confirm = requireView().findViewById<StyleableButton>(R.id.fragment_carpooling_confirmButton)

        // The label depends on isOnboarding, which onCreateView sets before onViewCreated calls
        // this method.
        Sydalio.setText(
            confirm,
            ValueFormatter.instance.parseHtml(
                translation.formatSingle(
                    if (isOnboarding) AppR.string.challenge_settings_continue_btn
                    else AppR.string.challenge_settings_save_btn
                )
            )
        )

        val skip = requireView().findViewById<StyleableButton>(R.id.fragment_carpooling_skipButton)
        Sydalio.setText(
            skip,
            ValueFormatter.instance.parseHtml(
                translation.formatSingle(
                    if (isOnboarding) AppR.string.thanks_not_now
                    else AppR.string.car_settings_stop_carpooling
                )
            )
        )
    }

    private fun openCarpoolingActivity() {
        // Returns quietly if the fragment is no longer attached to an activity.
        val activity = activity ?: return

        with(activity) {
            // Starts whatever OnboardingController.nextFrom returns for this activity and the
            // CarpoolingActivity companion. The callers finish the current activity right after.
            activity.startActivity(
                OnboardingController.nextFrom(
                    this,
                    CarpoolingActivity.Companion
                )
            )
            // Applies the slide animations to the activity start just made.
            activity.overridePendingTransition(AppR.anim.slide_in_right, AppR.anim.slide_out_left)
        }
    }

    private fun submitCarpooling() {
        val share = selectedSharePercent
        val people = selectedPeople

        // A save needs both values. Since bindSpinners hides confirm when only one is set, the
        // else branch runs when both are null, and pooling is then stopped instead.
        if (share != null && people != null) {
            SetCarpooling(
                setCallback,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                RepositoryProvider.instance.provideSettingsRepository(),
                people,
                share
            ).perform()
        } else {
            StopCarpooling(
                stopCallback,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                RepositoryProvider.instance.provideSettingsRepository()
            ).perform()
        }
    }

    /**
     * Clears both selections and the visible fields before stopping. This holds during onboarding
     * too, where the button reads as a not-now choice.
     */
    private fun resetCarpooling() {
        selectedPeople = null
        selectedSharePercent = null
        Sydalio.setText(requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_howManySpinner), "")
        Sydalio.setText(requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_shareSpinner), "")
        // With both selections null, bindSpinners shows the confirm button and falls back to the
        // raw car emissions.
        bindSpinners()

        StopCarpooling(
            stopCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            RepositoryProvider.instance.provideSettingsRepository()
        ).perform()
    }

    private fun bindSpinners() {
        val share = selectedSharePercent
        val people = selectedPeople
        // Values and co2 are read from the cached entry. When no settings have loaded yet, both
        // are null and the emissions line shows the placeholder.
        val values = mobilitySettings
        val co2 = mobilitySettings?.co2Emissions

        Sydalio.setText(
            requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_howManySpinner),
            people?.let { NumberFormatter.instance.formatWholeInt(it) }
        )
        Sydalio.setText(
            requireView().findViewById<StyleableEditText>(R.id.fragment_carpooling_shareSpinner),
            share?.let { NumberFormatter.instance.formatWholeInt(it) + " %" }
        )

        val confirmButton = requireView().findViewById<StyleableButton>(R.id.fragment_carpooling_confirmButton)
        // Confirm is visible only when both values are set or both are empty. With only one
        // chosen, it is INVISIBLE, so it keeps its layout space.
        confirmButton.visibility =
            if ((share == null && people == null) || (share != null && people != null)) View.VISIBLE
            else View.INVISIBLE

        val emissions = requireView().findViewById<StyleableTextView>(R.id.fragment_carpooling_emissions)
        Sydalio.setText(
            emissions,
            ValueFormatter.instance.parseHtml(
                translation.formatWithUnit(
                    AppR.string.co2_emission_s,
                    if (share != null && people != null && values != null) {
                        // Unshared part counts in full, the shared part is split between the people in the car
                        val ownCar = (values.co2Emissions ?: 0f) * 1000f
                        val ownShare = 100f - share
                        val otherShare = share.toFloat()
                        NumberFormatter.instance.formatFloat(
                            (ownShare * ownCar / 100f) +
                                    (ownCar / people * otherShare / 100f)
                        )
                    } else co2?.let {
                        NumberFormatter.instance.formatFloat(it * 1000f)
                    } ?: translation.formatSingle(AppR.string.car_settings_empty_value)
                )
            )
        )
    }

    private inner class PeopleClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // Options 2, 3, 4 and 5. Labels are built from the same list, so the index the dialog
            // reports maps straight back to a value.
            val values = (CarpoolingFragment.MIN_PEOPLE..CarpoolingFragment.MAX_PEOPLE).toCollection(ArrayList())
            val labels = values.map { NumberFormatter.instance.formatWholeInt(it) }
            val transaction = childFragmentManager.beginTransaction()
            val fragment = SelectOptionFragment.newInstance(ArrayList(labels))
            // The listener is set only after the transaction commits, and launchWhenResumed
            // further waits until this fragment's lifecycle is resumed. A selection made before
            // then would not reach the listener.
            transaction.runOnCommit(object : Runnable {
                override fun run() {
                    lifecycleScope.launchWhenResumed {
                        fragment.setListener(object : SelectOptionFragment.OptionSelectedListener {
                            override fun onOptionSelected(index: Int, option: String) {
                                // Only the field changes here. Nothing is saved until confirm is
                                // pressed.
                                selectedPeople = values[index]
                                bindSpinners()
                            }
                        })
                    }
                }
            })
            // The tag lets the child fragment manager tell this dialog apart from the share
            // picker.
            fragment.show(transaction, "people_picker")
        }
    }

    fun createShareValues(): ArrayList<Int> {
        // Counts up from 10 in steps of 10 while the value is at most 100, which gives the 10
        // values 10, 20, ... 100. A new ArrayList is returned on each call.
        val values = generateSequence(CarpoolingFragment.MIN_SHARE_PERCENT) { it + CarpoolingFragment.SHARE_STEP }
            .takeWhile { it <= CarpoolingFragment.MAX_SHARE_PERCENT }
            .toList()
        return ArrayList(values)
    }

    private inner class ShareClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val values = createShareValues()
            // Labels use the same "number %" format as bindSpinners, so a picked value looks the
            // same in the field.
            val labels = values.map { "${NumberFormatter.instance.formatWholeInt(it)} %" }
            val transaction = childFragmentManager.beginTransaction()
            val fragment = SelectOptionFragment.newInstance(ArrayList(labels))
            transaction.runOnCommit(object : Runnable {
                override fun run() {
                    lifecycleScope.launchWhenResumed {
                        fragment.setListener(object : SelectOptionFragment.OptionSelectedListener {
                            override fun onOptionSelected(index: Int, option: String) {
                                // The index is looked up in the same list the labels came from, so
                                // it always refers to the value the user chose.
                                selectedSharePercent = values[index]
                                bindSpinners()
                            }
                        })
                    }
                }
            })
            fragment.show(transaction, "share_picker")
        }
    }

    companion object {
        private const val MIN_PEOPLE = 2
        private const val MAX_PEOPLE = 5
        private const val MIN_SHARE_PERCENT = 10
        private const val MAX_SHARE_PERCENT = 100
        private const val SHARE_STEP = 10
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When there are no arguments, or the key is missing, this is not onboarding.
        isOnboarding = arguments?.getBoolean("IS_ONBOARDING", false) ?: false

        // Onboarding and non-onboarding use different layouts. Both must provide every view id
        // this class looks up.
        return inflater.inflate(
            if (isOnboarding) AppR.layout.fragment_carpooling
            else AppR.layout.fragment_carpooling_more,
            container,
            false
        )
    }

    override fun onStart() {
        super.onStart()

        // getAndSet makes only the first onStart start a load until bindSettings resets the flag.
        // If no car entry comes back, the settings callback hides the loading overlay and resets
        // the flag itself.
        if (loadStarted.getAndSet(true)) return

        // The overlay stays visible until bindSettings or mobilitySettingsState hides it. If the
        // load fails or returns nothing, it stays up.
        val loading = requireView().findViewById<FrameLayout>(R.id.fragment_carpooling_loading)
        loading.visibility = View.VISIBLE
        ReadMobilitySettings(
            mobilitySettingsState,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            RepositoryProvider.instance.provideSettingsRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            false
        ).perform()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Texts are set before any settings load. Blank fields and the placeholder emissions stay
        // until the car entry arrives after onStart.
        bindTexts()

        updateCloseButtonVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
