package com.zenrania.commonclient.login.contract

/** The screen that PassphrasePresenter drives: the passphrase (organisation e-mail and password) form. */
interface PassphraseView {
    fun showEmailRequired()
    fun showPasswordRequired()
    fun showInvalidEmail()
    fun showLoading()
}
