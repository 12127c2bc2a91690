/*
 * Shows a dialog for choosing hours and minutes. The picker ranges come from
 * DurationPickerViewModel, and the fragment watches the view model for an accept signal. On accept
 * it posts the total minutes as a fragment result and closes itself. newInstance packs the title,
 * message, button text and duration limits into the arguments. A property callback is added in
 * onViewCreated and removed in onDestroyView, so it lives only as long as the view.
 */
package com.zenrania.changers.view.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.Observable
import androidx.fragment.app.viewModels
import com.zenrania.changers.binding.DurationPickerDialogBinding
import com.zenrania.commonclient.format.AppLogger

class DurationPickerDialogFragment: HiltCommonActivityBase() {

    private var binding: DurationPickerDialogBinding? = null

    /** Registered on the view model while the view exists and removed in onDestroyView. */
    private var acceptCallback: Observable.OnPropertyChangedCallback? = null

    val viewModel: DurationPickerViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DurationPickerDialogBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model from viewModels() can outlive the view, for example across a rotation.
        // Removing the callback stops it from calling into a fragment that no longer has a view.
        acceptCallback?.let { viewModel.removeOnPropertyChangedCallback(it) }
        acceptCallback = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.setViewModel(viewModel)

        // The lower bounds of both pickers come from the view model's defaults, not from the
        // min_duration argument.
        binding?.minutesPicker?.minValue = viewModel.defaultMinutes
        binding?.minutesPicker?.maxValue = viewModel.maxMinutesInHour

        binding?.hoursPicker?.minValue = viewModel.defaultHours
        binding?.hoursPicker?.maxValue = viewModel.maxHours

        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {

                // data binding property id that signals the accepted selection
                if (propertyId == 10) {
                    val minutes = viewModel.totalMinutes
                    AppLogger.logMessage(DurationPickerDialogFragment::class.simpleName, "ACCEPTED. MINUTES: " + minutes)

                    // A listener on the parent fragment manager, registered for
                    // "duration_picker_request", receives the Int stored under
                    // "duration_picker_minutes".
                    parentFragmentManager.setFragmentResult("duration_picker_request", bundleOf("duration_picker_minutes" to minutes))

                    // This call avoids the IllegalStateException that a plain dismiss throws once
                    // the host's state has been saved.
                    dismissAllowingStateLoss()
                }
            }
        }
        acceptCallback = callback
        viewModel.addOnPropertyChangedCallback(callback)
    }

    companion object {

        /**
         * The keys written here, such as "min_duration" and "max_duration", are the names any
         * reader of these arguments must use.
         */
        fun newInstance(title: String, message: String, buttonAction: String, minDuration: Int, maxDuration: Int): DurationPickerDialogFragment = DurationPickerDialogFragment().apply {
            val bundle = Bundle()

            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putString("argument_button_action", buttonAction)

            bundle.putInt("min_duration", minDuration)
            bundle.putInt("max_duration", maxDuration)

            arguments = bundle
        }
    }
}
