/*
 * Shows two checkboxes, reads the stored auto-define setting, and hands both choices back to the
 * host activity. The confirm button starts disabled. The read's callback enables it after either
 * outcome, and a successful read first ticks the always-accept box with the stored value.
 * Confirming puts both flags into the result intent with RESULT_OK. Closing finishes without
 * setting a result.
 */
package com.zenrania.changers.view.undefinedjourneys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.binding.JourneySettingsBinding
import com.zenrania.changers.data.repository.settings.SolvaRenAutoDefineRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.domain.usecase.settings.ReadSolvaRenAutoDefine
import com.zenrania.changers.errors.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The choices, hosted by UndefinedJourneySettings, that UndefinedListActivity applies when the
 * screen is confirmed: accept all listed journeys now, and let journeys always be defined with their
 * best guess (ticked while that setting is saved). Closing keeps everything as it is.
 */
class UndefinedJourneySettingsFragment : UndefinedJourneyInjectableFragmentBase() {

    private lateinit var binding: JourneySettingsBinding

    /**
     * Built lazily, so the repository is created when onViewCreated first starts the read, not
     * when the fragment is constructed.
     */
    private val autoDefineRepository by lazy {
        SolvaRenAutoDefineRepository(AuthTokenCache, prefs, RetrofitProvider.activityRetrofit)
    }

    // Confirming waits for the saved setting, so that it isn't turned off unseen.
    private val callback = object : ReadSolvaRenAutoDefine.Callback {
        override fun onSuccess(autoDefine: Boolean) {
            // The read can finish after the view is destroyed; binding would then point at a dead
            // layout, so the result is dropped.
            if (view == null) return
            binding.alwaysAcceptCheckBox.isChecked = autoDefine
            binding.confirmButton.isEnabled = true
        }

        override fun onError(error: Throwable) {
            // Confirm is enabled on error too, so the user can still confirm, with the
            // always-accept box left as the read never set it.
            if (view != null) binding.confirmButton.isEnabled = true
            ErrorReporter.instance.showError(ErrorInfo("Cannot read the journey settings.", error.localizedMessage ?: error.toString()))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = JourneySettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Sydalio.setText(binding.acceptAllTitle, getTranslation().formatSingle(R.string.action_define_journeys))
        Sydalio.setText(binding.autoDefineTitle, getTranslation().formatSingle(R.string.automatic_tracking_settings_define_headline))
        Sydalio.setText(binding.confirmButton, getTranslation().formatSingle(R.string.okay))
        // Stays disabled until one of the callback's two methods runs.
        binding.confirmButton.isEnabled = false
        binding.closeButton.setOnClickListener { requireActivity().finish() }
        binding.confirmButton.setOnClickListener {
            requireActivity().run {
                setResult(Activity.RESULT_OK, Intent()
                    .putExtra("UNDEFINED_SETTINGS_ACCEPT_ALL", binding.acceptAllCheckBox.isChecked)
                    .putExtra("UNDEFINED_SETTINGS_ALWAYS_ACCEPT", binding.alwaysAcceptCheckBox.isChecked))
                finish()
            }
        }
        // Each onViewCreated starts a new read on fresh scopes that are not tied to the fragment,
        // so a read can outlive the view, which the callback checks.
        ReadSolvaRenAutoDefine(callback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), autoDefineRepository).perform()
    }

    companion object {
        fun newInstance() = UndefinedJourneySettingsFragment()
    }
}
