/*
 * Runs a password-reset request for an email and shows progress and errors on the form that
 * started it. onCreate reads two intent extras and adds a single form fragment, or keeps the one
 * that was restored. When the form calls resetPassword, a request goes to the web API with an
 * inner callback that holds the email and a retry count. On a connection error the callback tries
 * again after a delay until its retry limit is reached, and then shows an error. On success the
 * container's content is replaced by a form from the AuthFragments factory.
 */
package com.zenrania.changers.view.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.service.webapi.retrofit.AuthorisedWebApi
import com.zenrania.changers.service.webapi.retrofit.ChangersWebApi

class ResetPasswordActivity : BaseResetPasswordActivity(), ResetPasswordFragment.ResetPasswordListener,
    ResetPasswordFragment2.Listener {
    /**
     * Chooses both the first fragment and the fragment that replaces it after success.
     */
    private var changePassword = false
    private var autoSubmitEmail: String? = null
    /**
     * The form whose button and progress state the callback toggles; set in addInitialFragment.
     */
    private lateinit var fragment: BaseLoginFragment
    private val promptSuffix = ".prompt"
    private val fragmentTag = "contents"

    override val defaultSelector: String
        get() = promptSuffix

    private fun newResetFragment(): ResetPasswordFragment {
        // Needs AUTO_SUBMIT_EMAIL in the intent, because without it the !! throws a
        // NullPointerException.
        return ResetPasswordFragment.newInstance(autoSubmitEmail!!)
    }

    private fun newChangePasswordFragment(): ResetPasswordFragment2 {
        return ResetPasswordFragment2.newInstance()
    }

    private fun readIntentExtras() {
        // The value is null when the caller passed no email, since newIntent only adds this extra
        // for a non-null email.
        autoSubmitEmail = if (intent.hasExtra("AUTO_SUBMIT_EMAIL")) intent.getStringExtra("AUTO_SUBMIT_EMAIL") else null
        changePassword = if (intent.hasExtra("IS_CHANGE_PASSWORD")) intent.getBooleanExtra("IS_CHANGE_PASSWORD", false) else false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passwordreset_activity)
        readIntentExtras()
        addInitialFragment()
    }

    private fun addInitialFragment() {
        // A form restored by the fragment manager is reused rather than covered by a new one.
        val restored = supportFragmentManager.findFragmentById(R.id.activity_resetPassword_container)
        val initialFragment = restored as? BaseLoginFragment ?: if (changePassword) {
            newResetFragment()
        } else {
            newChangePasswordFragment()
        }
        // Adds a fragment only when none was restored into the container.
        if (restored == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.activity_resetPassword_container, initialFragment, fragmentTag)
            .commitAllowingStateLoss()
        fragment = initialFragment
    }

    private fun replaceFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.activity_resetPassword_container, AuthFragments.ResetFormFactory.newInstance(if (changePassword)AuthFragments.FragmentType.CHANGE_PASSWORD else AuthFragments.FragmentType.RESET_PASSWORD))
            .commitAllowingStateLoss()
    }

    override fun resetPassword(email: String) {
        // With 3 retries, a request that keeps failing is sent at retry counts 0, 1, 2 and 3, so
        // four requests in all, one second apart; the error is shown only after the fourth fails.
        submitPasswordReset(email, 3, 0)
    }

    override fun cancel() {
        finish()
    }

    fun submitPasswordReset(email: String, retries: Int, retryCount: Int) {
        // The button stays disabled and progress stays visible until one of the callback methods
        // restores them.
        fragment.disableResetButton()
        fragment.showProgress()
        AuthorisedWebApi(AuthTokenCache.instance)
        val requestPasswordReset = ChangersWebApi::requestPasswordReset
        requestPasswordReset(IUserApi.ForgotPasswordRequestData(email), SubmitCallback(email, retries, retryCount))
    }

    private inner class SubmitCallback constructor(private val email: String, private val retries: Int, private val retryCount: Int) :
        BaseCallback<Any>() {
        override fun shouldSkipDefaultError(): Boolean {
            // The action given to the connection error sends the request again with retryCount 0,
            // which starts a full new round of retries.
            val errorInfo = ErrorMapper.instance.buildConnectionError {
                submitPasswordReset(
                    email,
                    retries,
                    0
                )
            }
            handleError(errorInfo)
            fragment.enableResetButton()
            // Progress is hidden even when a retry is scheduled; the retried submitPasswordReset
            // shows it again.
            fragment.hideProgress()
            return true
        }

        /**
         * Whatever the error or code, this shows the not-registered message and returns true after
         * restoring the form's button and progress state.
         */
        override fun shouldSkipDialog(error: ErrorInfo?, code: Int): Boolean {
            ErrorReporter.instance.showError(ErrorInfo(translation.formatSingle(R.string.email_not_registered)))
            fragment.enableResetButton()
            fragment.hideProgress()
            return true
        }

        override fun onSuccess(model: Any?) {
            replaceFragment()
            fragment.enableResetButton()
        }

        private fun handleError(error: ErrorInfo?) {
            // A retry posts the same email with retryCount + 1 after 1000 ms; once retryCount
            // reaches retries, the error is shown instead.
            if (retryCount < retries) {
                handler.postDelayed({ submitPasswordReset(email, retries, retryCount + 1) }, 1000)
            } else if (error != null) {
                ErrorReporter.instance.showError(error)
                fragment.enableResetButton()
            }
        }
    }

    companion object {
        fun newIntent(context: Context, isChangePassword: Boolean, email: String? = null) : Intent {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtra("IS_CHANGE_PASSWORD", isChangePassword)

            // The email extra is written only when an email is given, so readIntentExtras then
            // reads null.
            email?.let { intent.putExtra("AUTO_SUBMIT_EMAIL", it) }

            return intent
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so lookups made through the activity's own context go through
        // the context returned by Sydalio.wrap.
        val wrapped_context_effect_here = Sydalio.wrap(newBase)
        super.attachBaseContext(wrapped_context_effect_here)
    }
}
