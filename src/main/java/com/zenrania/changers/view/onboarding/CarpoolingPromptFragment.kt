/*
 * Shows an onboarding question about carpooling and moves the user to the next onboarding step
 * based on the answer. Texts are set once the view exists, then the two buttons are wired. Yes
 * goes straight to navigation with a positive input. No first runs StopCarpooling against the
 * settings repository and navigates with a negative input only after that succeeds. Navigation
 * asks OnboardingController for the next screen's intent, starts it with a slide transition and
 * finishes the hosting activity.
 */
package com.zenrania.changers.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.CarpoolingPromptBinding
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.usecase.settings.StopCarpooling
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.onboarding.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class CarpoolingPromptFragment : Hilt_CarpoolingPromptFragment() {

    /**
     * Set in onCreateView, so it must not be read before the view has been created.
     */
    private lateinit var binding: CarpoolingPromptBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CarpoolingPromptBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindTexts()
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindTexts() {
        Sydalio.setText(binding.fragmentCarpoolingpromptTitle, translation.translate(R.string.carpoolingprompt_title))
        Sydalio.setText(binding.fragmentCarpoolingpromptMessage, translation.translate(R.string.carpoolingprompt_message))
        Sydalio.setText(binding.fragmentCarpoolingpromptYes, translation.translate(R.string.carpooling_actionYes))
        Sydalio.setText(binding.fragmentCarpoolingpromptNo, translation.translate(R.string.carpooling_actionNo))
    }

    private fun setupClickListeners() {
        binding.fragmentCarpoolingpromptYes.setOnClickListener { goToNextScreen(true) }

        binding.fragmentCarpoolingpromptNo.setOnClickListener { disableCarpooling() }
    }

    /**
     * On failure the error goes to ErrorReporter and the user stays on this screen, so tapping No
     * again runs the stop once more.
     */
    private fun disableCarpooling() {
        val stopCarpooling = StopCarpooling(
                object : StopCarpooling.StopCarpoolingCallback {
                    override fun onSuccess(carSettings: MobilitySettings) {
                        goToNextScreen(false)
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorReporter.instance.handleThrowable(throwable)
                    }
                },
                CoroutineScope(Dispatchers.IO),
                lifecycleScope, RepositoryProvider.instance.provideSettingsRepository()
        )

        // Nothing runs until perform is called, and the callback then decides whether navigation
        // happens.
        stopCarpooling.perform()
    }

    private fun goToNextScreen(enableCarpooling: Boolean) {
        // When the fragment has no activity, navigation is skipped without any error.
        val activity = lifecycleActivity ?: return

        val step = OnboardingController.nextFrom(
                activity, CarpoolingPromptActivity,
                if (enableCarpooling) UserInput().positive() else UserInput().negative()
        )

        activity.startActivity(step)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        // Finishing removes the prompt, so it is not left underneath the next onboarding screen.
        activity.finish()
    }
}
