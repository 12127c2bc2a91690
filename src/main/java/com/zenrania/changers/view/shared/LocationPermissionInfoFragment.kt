/*
 * Shows an info screen on how to grant the location permission. onCreateView inflates a view
 * binding, and onViewCreated fills its translated title, intro and step texts, so onViewCreated
 * needs onCreateView to have run first. The first step's text has the app name inserted and is
 * parsed as HTML. Tapping that step opens the system's application details settings screen for
 * this package.
 */
package com.zenrania.changers.view.shared

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.FragmentLocationPermissionInfoBinding
import com.zenrania.commonclient.format.ValueFormatter

class LocationPermissionInfoFragment : SharedFragmentBaseTwo() {
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentLocationPermissionInfoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentLocationPermissionInfoBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            Sydalio.setText(title, translation.formatSingle(R.string.locationInfoTitle))
            Sydalio.setText(intro, translation.formatSingle(R.string.locationInfoIntroduction))
            Sydalio.setText(howToLabel, translation.formatSingle(R.string.locationInfoSteps))
            Sydalio.setText(step2Text, translation.formatSingle(R.string.locationInfoStep2))
            Sydalio.setText(step3Text, translation.formatSingle(R.string.locationInfoStep3))
            // The app name is put into the step-one string by formatWithUnit, and the result is
            // parsed as HTML so its markup is rendered.
            Sydalio.setText(
                step1Text,
                ValueFormatter.parseHtml(
                    translation.formatWithUnit(
                        R.string.locationInfoStep1,
                        translation.formatSingle(
                            com.couchbase.lite.R.string.app_name
                        )
                    )
                )
            )
            step1Text.setOnClickListener {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Starts the settings screen in a new task, separate from this app's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A "package" URI with this app's package name tells the settings screen which
                // app's details to show.
                val uri: Uri = Uri.fromParts("package", lifecycleActivity?.packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        }
    }

    companion object
}
