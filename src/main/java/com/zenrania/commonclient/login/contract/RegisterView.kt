package com.zenrania.commonclient.login.contract

/** The screen that RegisterPresenter drives: the registration form, its checks and its outcome. */
interface RegisterView {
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
    fun showSessionExpired()
}
