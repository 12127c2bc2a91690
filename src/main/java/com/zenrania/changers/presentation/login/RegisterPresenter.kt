/*
 * Collects the sign-up form through setters, validates it and sends a registration request through
 * UserWebApi. register runs the checks in a fixed order and stops at the first failure, each check
 * showing its own message on the RegisterView. On success it shows loading, takes an id from the
 * IdProvider and passes the form and saved credentials to the web call. The callback object then
 * either signs in with the same passphrase or clears the loading state with a message.
 */
package com.zenrania.changers.presentation.login

import android.text.TextUtils
import com.zenrania.changers.app.App
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.web.user.IUserApi.CreateUserResponseData
import com.zenrania.changers.domain.model.challenge.ChallengeCredentials
import com.zenrania.changers.service.webapi.UserWebApi
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.commonclient.flow.listener.TokenProvider as IdProvider
import com.zenrania.commonclient.flow.listener.RegisterResultListener
import com.zenrania.commonclient.login.contract.RegisterView

class RegisterPresenter(
    mView: RegisterView,
    private val mIdProvider: IdProvider,
    challengeCredentialsDatabase: Repository<ChallengeCredentials>,
    preferencesService: UserPreferences
) : LoginPresenter(challengeCredentialsDatabase, preferencesService) {
    override val view: RegisterView = mView

    fun start() {}

    private var stayLoggedIn: Boolean = false
    private var termsAccepted: Boolean = false
    private var firstName: String = ""
    private var lastName: String = ""
    private var passwordConfirmation: String = ""

    /**
     * Like the other check helpers, this returns true when the check fails, after showing the
     * matching message. The order matters: "Ab1" stops at too short, while "abcdefgh" passes the
     * length check but fails strength.
     */
    private fun validatePassword() =
        if (TextUtils.isEmpty(password)) {
            view.showPasswordRequired()
            true
        } else if (password.length < 8) {
            view.showPasswordTooShort()
            true
        } else if (!isPasswordStrong(password)) {
            view.showPasswordWeak()
            true
        } else false

    private fun checkTermsAccepted() =
        if (termsAccepted) false else {
            view.showTermsNotAccepted()
            true
        }

    /**
     * Maps registration outcomes onto the view. A loaded user turns off the streak preference and
     * signs in through the inherited authenticate with the same passphrase. The other outcomes
     * hide loading after resetting the form, showing the given message as an error, or reporting
     * the email as taken.
     */
    private fun createRegisterCallback(passphrase: String) =
        object : RegisterResultListener {
            override fun onLogout() {
                view.resetForm()
                view.hideLoading()
            }

            override fun onLogin(message: String) {
                view.showError(message)
                view.hideLoading()
            }

            override fun onUserLoaded(userProfile: CreateUserResponseData) {
                App.prefs.isShowStreak = false
                authenticate(passphrase)
            }

            override fun onUserRefresh() {
                view.showEmailInUse()
                view.hideLoading()
            }
        }

    /**
     * Needs at least one lowercase letter, one uppercase letter and one digit anywhere in the
     * text; for example "Passw0rd" passes, while "password1" fails for lack of an uppercase
     * letter.
     */
    private fun isPasswordStrong(password: String) =
        Regex("[a-z]").containsMatchIn(password) &&
                Regex("[A-Z]").containsMatchIn(password) &&
                Regex("[0-9]").containsMatchIn(password)

    private fun checkPasswordsMatch() =
        if (!TextUtils.equals(password, passwordConfirmation)) {
            view.showPasswordsMismatch()
            true
        } else false

    /**
     * Trims the email and stores it back before checking it, so the later web call in register
     * sends the trimmed value.
     */
    private fun validatePassphrase(): Boolean {
        setEmailInternal(email.trim())
        if (TextUtils.isEmpty(email)) {
            view.showEmailRequired()
            return true
        }
        if (!ViewUtils2.isValidEmail(email)) {
            view.showInvalidEmail()
            return true
        }
        return false
    }

    private fun checkFirstName() =
        if (TextUtils.isEmpty(firstName)) {
            view.showFirstNameRequired()
            true
        } else false

    private fun checkLastName() =
        if (TextUtils.isEmpty(lastName)) {
            view.showLastNameRequired()
            true
        } else false

    fun setStayLoggedIn(stayLoggedIn: Boolean) {
        this.stayLoggedIn = stayLoggedIn
    }

    fun setFirstName(firstName: String) {
        this.firstName = firstName
    }

    fun setLastName(lastName: String) {
        this.lastName = lastName
    }

    fun setPasswordConfirmation(passwordConfirmation: String) {
        this.passwordConfirmation = passwordConfirmation
    }

    fun setTermsAccepted(termsAcceptedParam: Boolean) {
        termsAccepted = termsAcceptedParam
    }

    fun register(passphrase: String) {
        // The || chain short-circuits, so only the first failing check shows a message: with terms
        // unaccepted and an empty first name, only the terms message appears.
        if (checkTermsAccepted() ||
            checkFirstName() ||
            checkLastName() ||
            validatePassphrase() ||
            validatePassword() ||
            checkPasswordsMatch()
        ) {
            return
        }

        view.showLoading()
        val userId = mIdProvider.getToken()
        // Only the second saved value is passed on, together with the company name from
        // preferences.
        val (challengeFromDb, responseFromDb) = loadSavedCredentials()
        UserWebApi.register(
            userId, firstName, lastName, email, password, passphrase,
            responseFromDb, stayLoggedIn, App.prefs.companyName, createRegisterCallback(passphrase)
        )
    }
}
