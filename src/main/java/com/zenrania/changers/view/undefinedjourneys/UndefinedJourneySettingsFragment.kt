package com.zenrania.changers.view.undefinedjourneys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.repository.settings.SolvaRenAutoDefineRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.domain.usecase.settings.ReadSolvaRenAutoDefine
import com.zenrania.changers.domain.usecase.settings.WriteSolvaRenAutoDefine
import com.zenrania.changers.errors.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The choice, hosted by UndefinedJourneySettings, between letting the tracker define journeys on
 * its own and keeping them undefined for the user to define in the list.
 */
class UndefinedJourneySettingsFragment : UndefinedJourneyInjectableFragmentBase() {

    private val autoDefineRepository by lazy {
        SolvaRenAutoDefineRepository(AuthTokenCache, prefs, RetrofitProvider.activityRetrofit)
    }

    private val callback = object : WriteSolvaRenAutoDefine.Callback {
        override fun onSuccess(autoDefine: Boolean) {
            val view = view ?: return
            view.findViewById<RadioButton>(R.id.fragment_undefinedJourneySettings_define).isChecked = autoDefine
            view.findViewById<RadioButton>(R.id.fragment_undefinedJourneySettings_keepUndefined).isChecked = !autoDefine
        }

        override fun onError(error: Throwable) {
            ErrorReporter.instance.showError(ErrorInfo("Cannot read or write the journey settings.", error.localizedMessage ?: error.toString()))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_undefined_journey_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RadioButton>(R.id.fragment_undefinedJourneySettings_define).setOnClickListener { write(true) }
        view.findViewById<RadioButton>(R.id.fragment_undefinedJourneySettings_keepUndefined).setOnClickListener { write(false) }
        ReadSolvaRenAutoDefine(callback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), autoDefineRepository).perform()
    }

    private fun write(autoDefine: Boolean) {
        WriteSolvaRenAutoDefine(callback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), autoDefineRepository, autoDefine).perform()
    }

    companion object {
        fun newInstance() = UndefinedJourneySettingsFragment()
    }
}
