/*
 * Shared screen logic for joining a challenge with a passphrase. Subclasses supply the views and a
 * route, while this class wires input to PassphrasePresenter and turns presenter callbacks into UI
 * changes and navigation. On view creation it binds texts, creates the presenter and then attaches
 * listeners, and onStart reports the screen as shown. Callbacks set an error on the input layout,
 * toggle a busy state, show a dialog, or start another screen with the entered email or
 * passphrase.
 */
package com.zenrania.changers.view.onboarding

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.presentation.onboarding.PassphrasePresenter
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.view.login.LoginActivity
import com.zenrania.commonclient.flow.ui.OnboardingView
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget
import com.zenrania.commonclient.onboarding.UserInput
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Base for join-challenge screens. It implements the OnboardingView callbacks for
 * PassphrasePresenter, and subclasses supply the views and route.
 */
abstract class JoinChallengeBaseFragment : Hilt_JoinChallengeBaseFragment(), OnboardingView {

    /**
     * Created in initPresenter during onViewCreated; onStart and the listeners assume it has
     * already been set.
     */
    protected lateinit var presenter: PassphrasePresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
        initPresenter()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()

        presenter.onScreenShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showTitle(message: String) {
        // Shows a dialog titled with the try-later text, with the presenter's message as its body.
        showAlertDialog(
            translation.translate(R.string.register_try_later),
            message
        )
    }

    override fun showSubtitle(email: String) {
        val activity = lifecycleActivity
        if (activity != null) {
            val step =
                OnboardingController.nextFrom(
                    activity,
                    getRouteInfo(),
                    UserInput().put(JoinB2bChallengeActivity.emailKey, email)
                )
            startScreen(step)
        }
    }

    override fun showProgress() {
        getInputLayout().error = translation.translate(R.string.profile_empty_field)
        // Clearing the icon leaves only the error text under the field.
        getInputLayout().errorIconDrawable = null
    }

    override fun showNext() {
        getInputLayout().error = translation.translate(R.string.join_challenge_no_such_challenge_title)
        getInputLayout().errorIconDrawable = null
    }

    override fun showBack() {
        if (!this.isAdded) return
        // Busy state: the progress view appears and the field is locked until showSkip reverses
        // both. The isAdded check skips this view work when the fragment is not attached.
        getProgressView().visibility = View.VISIBLE
        getEditText().isEnabled = false
    }

    override fun showSkip() {
        if (!this.isAdded) return
        getProgressView().visibility = View.GONE
        getEditText().isEnabled = true
    }

    override fun showMessage(passphrase: String) {
        lifecycleActivity?.let {
            val intent = Intent(
                requireContext(),
                LoginActivity::class.java
            )

            intent.putExtras(Bundle().also { bundle ->
                bundle.putString("PASSPHRASE", passphrase)
            })

            startScreen(intent)
        }
    }

    open fun openLogin() {
        lifecycleActivity?.let {
            val step =
                OnboardingController.nextFrom(it, getRouteInfo(), UserInput().skipTo(ActivityTarget.LOGIN.getName()))
            startScreen(step)
        }
    }

    protected abstract fun bindViews()

    protected abstract fun getEditText(): TextInputEditText

    protected abstract fun getInputLayout(): TextInputLayout

    protected abstract fun getSubmitButton(): Button

    protected abstract fun getProgressView(): View

    protected abstract fun getRouteInfo(): ActivityLauncher

    protected open fun setupListeners() {
        getSubmitButton().setOnClickListener {
            presenter.submitPassphrase()
        }

        getEditText().addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(editable: Editable) {
                presenter.setPassphrase(editable.toString())
            }
        })

        getEditText().setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Submit on the IME "done" action or on a key release, never on the key press
                if (event != null && event.action == KeyEvent.ACTION_DOWN) return false
                // A hardware Enter, for example, arrives as IME_NULL twice: the ACTION_DOWN event
                // returns false above, and the ACTION_UP event submits once. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    presenter.submitPassphrase()
                    return true
                }

                return false
            }
        })
    }

    private fun initPresenter() {
        presenter = PassphrasePresenter(this, analytics)
        // Seeds the presenter with any text already in the field, because the text watcher is
        // attached afterwards and only reports later changes.
        presenter.setPassphrase(getEditText().text.toString())
    }

    private fun startScreen(intent: Intent) {
        // Does nothing when detached. Unlike the carpooling prompt, this method does not finish
        // the current activity.
        if (!isAdded) {
            return
        }

        lifecycleActivity?.let {
            it.startActivity(intent)
            it.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }
}
