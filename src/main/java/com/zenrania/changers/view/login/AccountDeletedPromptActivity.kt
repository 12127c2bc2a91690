/*
 * Tells the user their account was deleted. On creation it clears the stored session, fills the
 * title, message and register button with translated text, and wires up the register button. Which
 * screen that button opens depends on the brand flavor, and the back stack is cleared when it
 * opens.
 */
package com.zenrania.changers.view.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.session.SessionManager
import com.zenrania.changers.shared.BrandFlavor
import kotlinx.android.synthetic.main.prompt_account_deleted.*

class AccountDeletedPromptActivity : BaseAccountDeletedPromptActivity() {

    override val defaultSelector: String
        get() = SELECTOR

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    private fun bindTexts() {
        prompt_accountdeleted_title.text = translations().getValue(R.string.prompt_account_deleted_title)
        prompt_accountdeleted_message.text = translations().getValue(R.string.prompt_account_deleted_msg)
        prompt_accountdeleted_btn_register.text = translations().getValue(R.string.register)
    }

    private fun bindActions() {
        // Any flavor other than Changers counts as auto-branded; for those flavors the
        // onboarding-finished flag is reset as soon as the screen is set up, before any click.
        val isAutoBranded = !BrandFlavor.instance.isChangers
        if (isAutoBranded) prefs.isOnboardingFinished = false
        prompt_accountdeleted_btn_register.setOnClickListener {
            // Remove this prompt from backstack
            val intent = if (isAutoBranded) {
                OnboardingController.intentForTag(this, SplashActivityAuto.tag)
            } else {
                LoginActivity.newIntentWithoutEmail(this, isRegister = true)
            }
            startActivity(intent)
            // finishAffinity closes this activity and those below it with the same affinity, so
            // back cannot return to them.
            finishAffinity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.prompt_account_deleted)

        SessionManager.getInstance(this).clearSession(this)

        bindTexts()
        bindActions()
    }

    companion object {
        private const val SELECTOR = ".delete"

        fun createIntent(context: Context) = Intent(context, AccountDeletedPromptActivity::class.java)
    }
}
