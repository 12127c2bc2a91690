package com.zenrania.commonclient.login.contract

import com.zenrania.commonclient.flow.listener.ProcessListener

/** The screen that RegisterPresenter drives: the registration form, its checks and its outcome. */
interface RegisterView : ProcessListener {
    fun showFirstNameRequired()
    fun showLastNameRequired()
    fun showEmailRequired()
    fun showInvalidEmail()
    fun showPasswordRequired()
    fun showPasswordTooShort()
    fun showPasswordWeak()
    fun showPasswordsMismatch()
    fun showTermsNotAccepted()
    fun showLoading()
    fun hideLoading()
    fun resetForm()
    fun showError(message: String)
    fun showEmailInUse()
}
