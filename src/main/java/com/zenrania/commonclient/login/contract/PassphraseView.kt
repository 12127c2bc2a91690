package com.zenrania.commonclient.login.contract

import com.zenrania.commonclient.flow.listener.ProcessListener

/** The screen that PassphrasePresenter drives: the passphrase (organisation e-mail and password) form. */
interface PassphraseView : ProcessListener {
    fun showEmailRequired()
    fun showPasswordRequired()
    fun showInvalidEmail()
    fun showLoading()
}
