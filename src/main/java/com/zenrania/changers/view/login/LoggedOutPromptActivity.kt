/*
 * Tells the user they were logged out. On creation it clears the stored session, sets translated
 * texts, and wires up a register button and a sign-in button. For auto-branded flavors the
 * register button is hidden and sign-in leads into onboarding; otherwise both buttons open the
 * login screen, in register or sign-in mode.
 */
package com.zenrania.changers.view.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.session.SessionManager
import com.zenrania.changers.shared.BrandFlavor
import kotlinx.android.synthetic.main.prompt_logged_out.*

class LoggedOutPromptActivity : BaseLoggedOutPromptActivity() {

    override val defaultSelector: String
        get() = SELECTOR

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    private fun bindTexts() {
        prompt_loggedout_title.text = translations().getValue(R.string.prompt_logged_out_title)
        prompt_loggedout_message.text = translations().getValue(R.string.prompt_logged_out_msg)
        prompt_loggedout_btn_register.text = translations().getValue(R.string.register)
        prompt_loggedout_btn_sign_in.text = translations().getValue(R.string.auto_settings_signin)
    }

    private fun bindActions() {
        // Runs after bindTexts, so for non-Changers flavors the sign-in label set here replaces
        // the one set there, and the onboarding flag is reset.
        val isAutoBranded = !BrandFlavor.instance.isChangers
        if (isAutoBranded) {
            prefs.isOnboardingFinished = false
            prompt_loggedout_btn_register.visibility = View.GONE
            prompt_loggedout_btn_sign_in.text = translations().getValue(R.string.prompt_loggedout_topassphrase)
        }

        prompt_loggedout_btn_register.setOnClickListener {
            // Remove logout prompt from backstack
            startActivity(LoginActivity.newIntentWithoutEmail(this, isRegister = true))
            // Unlike sign-in, this closes only this prompt and leaves earlier activities in the
            // task behind the login screen.
            finish()
        }

        prompt_loggedout_btn_sign_in.setOnClickListener {
            // Remove logout prompt from backstack
            val intent = if (isAutoBranded) {
                OnboardingController.intentForTag(this, SplashActivityAuto.tag)
            } else {
                LoginActivity.newIntentWithoutEmail(this, isRegister = false)
            }
            startActivity(intent)
            // Closes this prompt and the activities below it with the same affinity, so the new
            // screen starts without them behind it.
            finishAffinity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.prompt_logged_out)

        // The session is cleared before any button can be pressed.
        SessionManager.getInstance(this).clearSession(this)

        bindTexts()
        bindActions()
    }

    companion object {
        private const val SELECTOR = ".prompt"

        fun createIntent(context: Context) = Intent(context, LoggedOutPromptActivity::class.java)
    }
}
