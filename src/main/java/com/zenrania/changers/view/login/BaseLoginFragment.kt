/*
 * These are abstract hooks that subclasses implement to toggle progress display and the reset
 * button.
 */
package com.zenrania.changers.view.login

abstract class BaseLoginFragment : BaseResetPasswordFragment() {
    abstract fun showProgress()

    abstract fun hideProgress()

    abstract fun enableResetButton()

    abstract fun disableResetButton()
}
