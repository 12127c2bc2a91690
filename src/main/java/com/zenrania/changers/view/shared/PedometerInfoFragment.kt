/*
 * A bottom sheet that shows a translated title and a detailed message about visibility settings,
 * and reports a screen view each time it starts. The binding is inflated in onCreateView and
 * filled in onViewCreated.
 */
package com.zenrania.changers.view.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.InfoStepCounterBinding

class PedometerInfoFragment : InjectableSheetFragment() {
    private lateinit var binding: InfoStepCounterBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = InfoStepCounterBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning to the sheet logs the screen again.
        analytics.trackScreen("help.visibility")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            Sydalio.setText(fragmentInfoStepCounterTitle, translation.formatSingle(R.string.settings_visibility))
            Sydalio.setText(fragmentInfoStepCounterMessage, translation.formatSingle(R.string.settings_visibility_detailed))
        }
    }

    companion object {
        private val TAG = "PedometerInfoFragment"

        /**
         * Takes no arguments, so this gives the same result as calling the constructor.
         */
        fun newInstance(): PedometerInfoFragment {
            return PedometerInfoFragment()
        }
    }
}
