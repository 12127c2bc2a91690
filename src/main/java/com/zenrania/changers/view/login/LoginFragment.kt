/*
 * Hosts the email and password login form and forwards every edit and submit action to a
 * PassphrasePresenter. The presenter reports validation results back through the inner callback
 * class. onActivityCreated builds the presenter and replaces any earlier one, while
 * requirePresenter builds it on demand if a listener or onStart reaches it first. Each build seeds
 * the presenter with the current field texts. onViewCreated sets the labels, the hints, the email
 * from the arguments and the listeners. The callback writes translated errors into the input
 * layouts and ignores calls once the fragment is detached.
 */
package com.zenrania.changers.view.login

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.LoginFragmentBinding
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.data.challenge.ChallengeCredentialsStore
import com.zenrania.changers.domain.model.challenge.ChallengeCredentials
import com.zenrania.changers.presentation.login.PassphrasePresenter
import com.zenrania.commonclient.flow.step.OnboardingScreen
import com.zenrania.commonclient.login.contract.PassphraseView as LoginCallback
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.SimpleTextWatcher

class LoginFragment : BaseChangePasswordFragment() {

	companion object Factory {
		/**
		 * Only the email goes into the arguments, and prefillEmail reads it back under the same
		 * "email" key.
		 */
		fun newInstance(email: String): LoginFragment {
			val args = Bundle()
            args.putString("email", email)
            return LoginFragment().apply {
                arguments = args
            }
		}
	}

	/**
	 * The value is read once, on first access, from the "passphrase" argument and then cached;
	 * both submit paths require it to be non-null.
	 */
	val passphrase: String? by lazy {
		arguments?.getString("passphrase")
	}

	private lateinit var binding: LoginFragmentBinding

	/**
	 * This stays null until initPresenter runs, and callers use requirePresenter so that a
	 * listener firing before onActivityCreated still gets an instance.
	 */
	private var presenter: PassphrasePresenter? = null

	private fun createRepository(): Repository<ChallengeCredentials> {
        return ChallengeCredentialsStore.getInstance()
    }

    private fun initPresenter() {
        presenter = PassphrasePresenter(createLoginCallback(), createRepository(), prefs)
        // The new presenter is seeded with whatever the fields hold now, so a rebuilt presenter
        // starts with the email and password already typed.
        presenter!!.email = (binding.loginEmailEditText.text.toString())
        presenter!!.setPasswordInternal(binding.loginPasswordEditText.text.toString())
    }

    private fun prefillEmail() {
        // An absent "email" key gives the empty default, and with no arguments at all the value
        // passed is null.
        Sydalio.setText(binding.loginEmailEditText, arguments?.getString("email", ""))
    }

    private fun setupLabels() {
        // The forgotten-password link text is parsed as HTML so markup in the translation renders.
        Sydalio.setText(binding.loginForgotPassword, ValueFormatter.instance.parseHtml(translation.formatSingle(R.string.onboard_password_forgotten)))
        Sydalio.setText(binding.loginButton, translation.formatSingle(R.string.login_title))
    }

    private fun openResetPassword() {
        // This drops clicks that arrive after the fragment has been detached.
        if (!isAdded) return
        val activity = lifecycleActivity
        if (activity != null) {
            startActivity(ResetPasswordActivity.newIntent(activity, false))
            // The reset screen slides in from the right, and this screen gets no exit animation.
            activity.overridePendingTransition(R.anim.slide_in_right, 0)
        }
    }

    private fun requirePresenter(): PassphrasePresenter {
        if (presenter == null) {
            initPresenter()
        }
        return presenter!!
    }

    private fun createLoginCallback(): LoginCallback {
        return LoginViewImpl()
    }

	private fun initEmptyState() {
	}

	/**
	 * This runs after onCreateView and onViewCreated, so the binding fields already exist when
	 * initPresenter reads them.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		initPresenter()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = LoginFragmentBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onStart() {
		super.onStart()
		// The presenter is started every time the fragment becomes visible.
		requirePresenter().start()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupLabels()
		initEmptyState()
		setupHints()
		// prefillEmail runs before setupListeners, so filling the field does not reach the
		// presenter through the email watcher; initPresenter later reads the text directly.
		prefillEmail()
		setupListeners()
	}

	private fun clearErrors() {
		// An empty string hides the error text on each layout.
		binding.loginEmailLayout.error = ""
		binding.loginPasswordLayout.error = ""
	}

    private fun setupHints() {
        Sydalio.setHint(binding.loginEmailEditText, translation.formatSingle(R.string.register_email))
        Sydalio.setHint(binding.loginPasswordEditText, translation.formatSingle(R.string.register_password))
    }

    private fun setupListeners() {
        // Each watcher pushes the full current text to the presenter after every edit, so the
        // presenter holds the latest field values.
        binding.loginPasswordEditText.addTextChangedListener(object : SimpleTextWatcher() {
            public override fun afterTextChanged(s: Editable) {
                requirePresenter().setPasswordInternal(s.toString())
            }
        })
        binding.loginEmailEditText.addTextChangedListener(object : SimpleTextWatcher() {
            public override fun afterTextChanged(s: Editable) {
                requirePresenter().email = s.toString()
            }
        })
        binding.loginPasswordEditText.addTextChangedListener(object : SimpleTextWatcher() {
            public override fun afterTextChanged(s: Editable) {
                requirePresenter().setPasswordInternal(s.toString())
            }
        })
        binding.loginPasswordEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The key-down half of a hardware Enter press is ignored, so the submit runs once,
                // on key-up or on the IME action itself.
                if (event != null && event.action == KeyEvent.ACTION_DOWN) return false
                // IME_NULL covers Enter from a hardware keyboard and IME_ACTION_DONE covers the
                // soft keyboard's done key; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    requirePresenter().submitPassphrase(passphrase!!)
                    return true
                }
                return false
            }
        })
        binding.loginButton.setOnClickListener {
            // Errors from the previous attempt are cleared first, so only the presenter's new
            // results show.
            clearErrors()
            requirePresenter().submitPassphrase(passphrase!!)
        }
        binding.loginForgotPassword.setOnClickListener { openResetPassword() }
    }

	/**
	 * As an inner class this can reach the fragment's binding, translator and lifecycle, and the
	 * presenter calls these methods to display results.
	 */
	private inner class LoginViewImpl: LoginView(), LoginCallback {
		private val challengeType: OnboardingScreen = OnboardingScreen.LOGIN

		override fun getHostActivity(): FragmentActivity? {
            return lifecycleActivity
        }

		override fun getResourceProvider(): Translator {
			return translation
		}

		// Invalid e-mail address
		override fun showInvalidEmail() {
			// Each callback returns early when the fragment is no longer added, because the
			// presenter may report after detach.
			if (!isAdded) return
			binding.loginEmailLayout.error = translation.formatSingle(R.string.register_email_invalid)
		}

		// Empty e-mail field
		override fun showEmailRequired() {
			if (!isAdded) return
			binding.loginEmailLayout.error = translation.formatSingle(R.string.profile_empty_field)
		}

		// Empty password field
		override fun showPasswordRequired() {
			if (!isAdded) return
			binding.loginPasswordLayout.error = translation.formatSingle(R.string.profile_empty_field)
			// This removes the layout's error icon, so only the message is shown.
			binding.loginPasswordLayout.errorIconDrawable = null
		}

		override fun showLoading() = onStart()

		// Wrong password
		override fun onFinish() {
			if (!isAdded) return
			binding.loginPasswordLayout.error = translation.formatSingle(R.string.login_wrong_password)
			binding.loginPasswordLayout.errorIconDrawable = null
		}
	}
}
