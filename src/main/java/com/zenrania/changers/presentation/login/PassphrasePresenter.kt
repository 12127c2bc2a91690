/*
 * Checks the inherited email and password before signing in with a passphrase. The email is
 * trimmed and stored back, blank fields and a malformed email are reported to the PassphraseView,
 * and only a complete, well-formed pair starts loading and authentication.
 */
package com.zenrania.changers.presentation.login

import android.text.TextUtils
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.domain.model.challenge.ChallengeCredentials
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.commonclient.login.contract.PassphraseView

class PassphrasePresenter(
    mView: PassphraseView,
    challengeCredentialsDatabase: Repository<ChallengeCredentials>,
    preferencesService: UserPreferences
) : LoginPresenter(challengeCredentialsDatabase, preferencesService) {
    override val view: PassphraseView = mView

    fun start() {}

    fun submitPassphrase(passphrase: String) {
        setEmailInternal(email.trim())

        // Both emptiness checks run before acting, so an empty email and an empty password show
        // both messages together; the format check runs only when both are present.
        val emailCheck = TextUtils.isEmpty(email)
        val passwordCheck = TextUtils.isEmpty(password)
        if (emailCheck) {
            view.showEmailRequired()
        }
        if (passwordCheck) {
            view.showPasswordRequired()
        }
        if (!(passwordCheck || emailCheck)) {
            if (!ViewUtils2.isValidEmail(email)) {
                view.showInvalidEmail()
                return
            }
            view.showLoading()
            authenticate(passphrase)
        }
    }
}
