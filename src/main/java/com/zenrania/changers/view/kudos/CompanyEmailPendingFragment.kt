/*
 * Shows the screen that waits for the user's company email to be verified. Each time the fragment
 * starts, it reads the user profile and shows the company email. If the profile already reports
 * the address as verified, it tells the listener. The loaded profile is kept in a field, so the
 * resend button can ask the web API for a new verification mail to that same address. Other
 * buttons either open an email app or pass the user's choice to the listener. The onboarding flag
 * set by newInstance hides the close button.
 */
package com.zenrania.changers.view.kudos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.kudos.ResendCompanyEmailVerifyWebApi
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.kudos.ResendCompanyEmailVerify
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.android.synthetic.main.companyemailpending_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class CompanyEmailPendingFragment : CompanyEmailPendingFragmentBase() {
    /**
     * The host sets the listener to receive this screen's outcomes. Every call goes through a
     * null-safe listener reference, so events are dropped silently while no listener is set.
     */
    interface CompanyEmailPendingListener {
        fun onBack()
        fun onDismiss()
        fun showResendResult(title: String, message: String)
        fun onEmailVerified()
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(onboarding: Boolean = false): CompanyEmailPendingFragment {
            val f = CompanyEmailPendingFragment()
            val args = Bundle()
            // This key and its Boolean type must match the lookup in onViewCreated, or the close
            // button stays visible during onboarding.
            args.putBoolean("onboarding", onboarding)
            f.arguments = args
            return f
        }
    }

    /**
     * The field is null until the first profile read delivers a result. sendVerifyEmail returns
     * early while it is null, so the resend button does nothing before then.
     */
    private var profile: Profile? = null

    var listener: CompanyEmailPendingListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.companyemailpending_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The callback does its work through ViewUtils.runWhenResumed with this fragment. It
        // stores the profile for later resends, shows the address and checks the verified flag.
        val callback = FunctionReadCallback<Profile> { profile ->
            ViewUtils.runWhenResumed(this@CompanyEmailPendingFragment) {
                this@CompanyEmailPendingFragment.profile = profile
                Sydalio.setText(companyemailpending_email, profile.user.companyEmail)

                // Comparing with true means that both false and null leave the user on this
                // screen.
                if (profile.user.companyEmailVerified == true) {
                    listener?.onEmailVerified()
                }
            }
        }
        // The profile is read in onStart rather than once, so returning to this screen (for
        // example after tapping the link in the mail) reads it again with forceRefresh set. The
        // work runs on an IO scope and the result is delivered on the fragment's lifecycleScope.
        ReadProfile(
                callback = callback,
                backgroundScope = CoroutineScope(Dispatchers.IO),
                mainScope = lifecycleScope,
                repository = RepositoryProvider.instance.provideUserRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                forceRefresh = true,
                preLoad = true
        ).perform()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument defaults to false, so a fragment created without newInstance keeps
        // its close button.
        if (arguments?.getBoolean("onboarding", false) == true) {
            companyemailpending_close.visibility = View.INVISIBLE
        }

        bindTexts()
        setupListeners()
    }

    private fun bindTexts() {
        Sydalio.setText(companyemailpending_title, stringProvider.getString(R.string.companyemailpending_title))
        // Only the strings passed through ValueFormatter.parseHtml are treated as markup. The
        // title and the two button labels without it are set as plain text.
        Sydalio.setText(companyemailpending_message, ValueFormatter.parseHtml(stringProvider.getString(R.string.companyemailpending_message)))
        Sydalio.setText(companyemailpending_openappButton, stringProvider.getString(R.string.login_reset_password_open_mail))
        Sydalio.setText(companyemailpending_resendButton, ValueFormatter.parseHtml(stringProvider.getString(R.string.companyemailpending_sendagain)))
        Sydalio.setText(companyemailpending_backButton, ValueFormatter.parseHtml(stringProvider.getString(R.string.companyemailpending_back)))
        Sydalio.setText(companyemailpending_doneButton, stringProvider.getString(R.string.done))
    }

    private fun sendVerifyEmail() {
        // If no profile has loaded yet or it has no company email, the method returns before
        // building the request.
        val email = profile?.user?.companyEmail ?: return

        ResendCompanyEmailVerify(
                callback = object : ReadEntity.ReadCallback<Any> {
                    override fun onError(throwable: Throwable) {
                        ErrorReporter.instance.handleThrowable(throwable)
                    }

                    override fun onErrorWithCached(throwable: Throwable, cached: Any) {
                        ErrorReporter.instance.handleThrowable(throwable)
                    }

                    override fun onSuccess(result: Any) {
                        ViewUtils.runWhenResumed(this@CompanyEmailPendingFragment) {
                            // The result dialog reuses this screen's own title and message
                            // strings.
                            listener?.showResendResult(stringProvider.getString(R.string.companyemailpending_title), stringProvider.getString(R.string.companyemailpending_message))
                        }
                    }
                },
                backgroundContext = CoroutineScope(Dispatchers.IO),
                mainContext = lifecycleScope,
                webApi = ResendCompanyEmailVerifyWebApi(sstClient = RetrofitProvider.sstRetrofit, authRepo = AuthTokenCache.instance),
                companyEmail = email
        ).perform()
    }

    private fun setupListeners() {
        companyemailpending_openappButton.setOnClickListener {
            // lifecycleActivity can be null while the fragment is detached, and then the tap is
            // ignored.
            lifecycleActivity?.let {
                ViewUtils.openEmailApp(activity = it)
            }
        }
        companyemailpending_resendButton.setOnClickListener { sendVerifyEmail() }
        companyemailpending_backButton.setOnClickListener { listener?.onBack() }
        companyemailpending_close.setOnClickListener { listener?.onDismiss() }
        // The done button and the close button both end with onDismiss, so the host cannot tell
        // them apart.
        companyemailpending_doneButton.setOnClickListener { listener?.onDismiss() }
    }
}
