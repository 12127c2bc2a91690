/*
 * Shows the registration form and keeps a RegisterPresenter in step with each field's text.
 * Presenter callbacks come back as field errors, dialogs and focus changes. The presenter is built
 * in onActivityCreated, seeded from the current field text, or earlier on demand through
 * ensurePresenter, and is started in onStart. Text watchers push every edit into the presenter,
 * while the register button and the Done or Enter key on the confirmation field call register with
 * the passphrase argument. Validation results return through the inner RegisterViewCallbacks,
 * which writes them onto the binding's input layouts, and all labels, hints and policy texts come
 * from translation.
 */
package com.zenrania.changers.view.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.binding.RegisterFragmentBinding
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.challenge.ChallengeCredentialsStore
import com.zenrania.changers.domain.model.challenge.ChallengeCredentials
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.presentation.login.RegisterPresenter
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.login.contract.RegisterView as AuthCallbacks
import com.zenrania.commonclient.flow.listener.TokenProvider
import com.zenrania.commonclient.flow.step.OnboardingScreen
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.SimpleTextWatcher

/**
 * translation and prefs are not declared in this class and come from the superclass chain.
 */
class RegisterFragment : BaseChangeEmailFragment() {

  companion object Factory {
    /**
     * Stores the email under the "email" key, which populateFields later reads back into the email
     * field.
     */
    fun newInstance(email: String): Fragment = RegisterFragment().apply {
      arguments = Bundle().apply {
        putString("email", email)
      }
    }
  }

  /**
   * Nullable so that ensurePresenter can build it on demand. Code other than onActivityCreated
   * reaches it through ensurePresenter, which fills it before returning.
   */
  private var presenter: RegisterPresenter? = null

  /**
   * Set in onCreateView. Any access before that, including an initPresenter call, throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var binding: RegisterFragmentBinding

  /**
   * Read from the arguments on first access and then cached by lazy. Both register paths unwrap it
   * with !!, so they need a non-null "passphrase" argument.
   */
  val passphrase: String? by lazy { arguments?.getString("passphrase") }

  /**
   * Runs after onViewCreated, so the fields already hold their populated text. initPresenter
   * replaces any presenter that ensurePresenter built earlier.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initPresenter()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    binding = RegisterFragmentBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    // Starts the presenter on every start of the fragment, not only the first.
    ensurePresenter()!!.start()
  }

  /**
   * Every step here reads or writes binding, which onCreateView has already set.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    updateMarketingVisibility()
    bindButtonLabels()
    bindListeners()
    populateFields()
    onBindingReady()
    setupPasswordFields()
    setHints()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  protected fun onBindingReady() {
    // Intentionally empty.
  }

  private fun bindButtonLabels() {
    // Skipped when no context is attached. The share-email label passes the translated app name as
    // the argument of formatWithUnit.
    context?.let {
      Sydalio.setText(binding.registerButton,
          translation.formatSingle(R.string.action_register))
      Sydalio.setText(binding.registrationShareEmailCheckboxLabel, translation.formatWithUnit(
          R.string.register_shareEmail_checkbox,
          translation.formatSingle(R.string.app_name)
      ))
    }
  }

  private fun updateMarketingVisibility() {
    // Decided at build time by BuildConfig.ENABLE_MARKETING_EMAIL. GONE also removes the layout
    // from measurement rather than just hiding it.
    binding.registerMarketingMailLayout.visibility = if (BuildConfig.ENABLE_MARKETING_EMAIL) {
      View.VISIBLE
    } else {
      View.GONE
    }
  }

  private fun createView(): AuthCallbacks {
    return RegisterViewCallbacks()
  }

  private fun createCredentialStore(): Repository<ChallengeCredentials> {
    return ChallengeCredentialsStore.getInstance()
  }

  private fun createAppConfig(): TokenProvider {
    return AppConfigProvider()
  }

  private fun initPresenter() {
    presenter = RegisterPresenter(
        createView(),
        createAppConfig(),
        createCredentialStore(),
        prefs
    ).apply {
      // Copies the current text of all five fields into the new presenter, so it matches the
      // screen even when rebuilt after edits. The watchers keep it current from then on.
      email = binding.registerEmailEditText.text.toString()
      setFirstName(binding.registerFirstNameEditText.text.toString())
      setLastName(binding.registerLastNameEditText.text.toString())
      setPasswordInternal(binding.registerPasswordEditText.text.toString())
      setPasswordConfirmation(binding.registerPasswordConfirmationEditText.text.toString())
    }
  }

  private fun populateFields() {
    // A missing arguments bundle or "email" key leaves the field empty instead of null.
    Sydalio.setText(binding.registerEmailEditText, arguments?.getString("email") ?: "")
    Sydalio.setText(binding.fragmentRegisterPasswordTip,
        translation.formatSingle(R.string.register_password_help))
  }

  /**
   * Returns Unit when the fragment is not added, because openWebPage calls requireContext, which
   * throws without a host. Otherwise the page opens with an empty title and the stored HTML
   * wrapped by ViewUtils.wrapInHtml.
   */
  private fun showPrivacyPolicy() = when {
    !isAdded -> Unit
    else -> openWebPage("", ViewUtils.wrapInHtml(App.prefs.privacyPolicy))
  }

  private fun showTermsOfUse() = when {
    !isAdded -> Unit
    else -> openWebPage("", ViewUtils.wrapInHtml(App.prefs.termsOfService))
  }

  /**
   * After initPresenter the field is non-null, so the !! at every call site holds once binding
   * exists.
   */
  private fun ensurePresenter(): RegisterPresenter? {
    if (presenter == null) {
      initPresenter()
    }
    return presenter
  }

  private fun getPasswordTypeface(): Typeface? {
    return AppTypefaces.regularFont
  }

  /**
   * Empty strings replace earlier errors on all five layouts, so a new register attempt shows only
   * fresh results.
   */
  private fun clearValidationErrors() {
    binding.registerFirstNameLayout.error = ""
    binding.registerLastNameLayout.error = ""
    binding.registerEmailLayout.error = ""
    binding.registerPasswordLayout.error = ""
    binding.registerPasswordConfirmationLayout.error = ""
  }

  private fun setHints() {
    Sydalio.setHint(binding.registerFirstNameEditText, translation.formatSingle(R.string.register_first_name))
    Sydalio.setHint(binding.registerLastNameEditText, translation.formatSingle(R.string.register_last_name))
    Sydalio.setHint(binding.registerEmailEditText, translation.formatSingle(R.string.register_email))
    Sydalio.setHint(binding.registerPasswordEditText, translation.formatSingle(R.string.register_password))
    Sydalio.setHint(binding.registerPasswordConfirmationEditText,
        translation.formatSingle(R.string.register_confirm_password))
  }

  /**
   * Masks both password fields, then sets their typeface to AppTypefaces.regularFont, which may be
   * null.
   */
  private fun setupPasswordFields() {
    binding.registerPasswordEditText.transformationMethod = PasswordTransformationMethod()
    binding.registerPasswordEditText.typeface = getPasswordTypeface()
    binding.registerPasswordConfirmationEditText.transformationMethod = PasswordTransformationMethod()
    binding.registerPasswordConfirmationEditText.typeface = getPasswordTypeface()
  }

  private fun bindListeners() {
    // Each watcher forwards the field's whole text after every change, so the presenter always
    // holds the latest full value rather than deltas.
    binding.registerFirstNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
      override fun afterTextChanged(editable: Editable) {
        ensurePresenter()!!.setFirstName(editable.toString())
      }
    })
    binding.registerLastNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
      override fun afterTextChanged(editable: Editable) {
        ensurePresenter()!!.setLastName(editable.toString())
      }
    })
    binding.registerEmailEditText.addTextChangedListener(object : SimpleTextWatcher() {
      override fun afterTextChanged(editable: Editable) {
        ensurePresenter()!!.email = editable.toString()
      }
    })
    binding.registerPasswordEditText.addTextChangedListener(object : SimpleTextWatcher() {
      override fun afterTextChanged(editable: Editable) {
        ensurePresenter()!!.setPasswordInternal(editable.toString())
      }
    })
    binding.registerPasswordConfirmationEditText.addTextChangedListener(object : SimpleTextWatcher() {
      override fun afterTextChanged(editable: Editable) {
        ensurePresenter()!!.setPasswordConfirmation(editable.toString())
      }
    })
    binding.registerPasswordConfirmationEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(
            textView: TextView?,
            id: Int,
            event: KeyEvent?
        ): Boolean {
            // Key events arrive as a down followed by an up. Returning false for ACTION_DOWN lets
            // only the up, or an IME action with no event, go on. Example: Enter on a hardware
            // keyboard sends id IME_NULL with a down event, which is ignored, then an up event,
            // which registers once.
            if (event != null &&
                event.action == KeyEvent.ACTION_DOWN) {
                return false
            }
            if (id == EditorInfo.IME_ACTION_DONE ||
                id == EditorInfo.IME_NULL
            ) {
                ensurePresenter()!!.register(passphrase!!)
                return true
            }
            return false
        }
    })
    binding.registerButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?){
            // Old errors are cleared before register, so the callbacks below repaint only the
            // current problems.
            clearValidationErrors()
            ensurePresenter()!!.register(passphrase!!)
        }
    })
    binding.registrationShareEmailCheckbox.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            // isChecked already holds the toggled state when the click listener runs, so the
            // presenter receives the box's new value.
            ensurePresenter()!!.setStayLoggedIn(
              binding.registrationShareEmailCheckbox.isChecked
            )
        }
    })
    binding.registrationPrivacyTermsCheckbox.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?): Unit {
            ensurePresenter()!!.setTermsAccepted(
                binding.registrationPrivacyTermsCheckbox.isChecked)
        }
    })
    // Both footer links open in-app web pages through the show methods, which check isAdded first.
    binding.privacyFooter.listener = object : PrivacyFooterView.Listener {
      override fun onPrivacyClick() {
        showPrivacyPolicy()
      }

      override fun onTermsClick() {
        showTermsOfUse()
      }
    }
  }

  /**
   * Opens TitleAndWebActivity with the given title and HTML. It needs the fragment attached, since
   * requireContext throws otherwise.
   */
  fun openWebPage(title: String, html: String) {
    startActivity(TitleAndWebActivity.createIntent(requireContext(), title, html))
  }

  /**
   * The view that the presenter talks to. Each show method paints one message onto the matching
   * layout, mostly moving focus there too. The loading, reset and error calls delegate to onStart,
   * onStop, onReset and onError.
   */
  private inner class RegisterViewCallbacks : LoginView(), AuthCallbacks {
    private val screenType: OnboardingScreen = OnboardingScreen.REGISTER

    override fun getHostActivity(): FragmentActivity {
      return lifecycleActivity
    }

    override fun showPasswordRequired() {
      // Returns early when the fragment is not added, leaving the form untouched. The following
      // field-specific methods do the same.
      if (!isAdded) {
        return
      } else {
        binding.registerPasswordLayout.error =
            translation.formatSingle(R.string.profile_empty_field)
        binding.registerPasswordEditText.requestFocus()
      }
    }

    override fun showEmailRequired() {
      if (!isAdded) {
        return
      } else {
        binding.registerEmailLayout.error =
            translation.formatSingle(R.string.profile_empty_field)
        binding.registerEmailEditText.requestFocus()
      }
    }

    override fun showInvalidEmail() {
      if (!isAdded) {
        return
      } else {
        binding.registerEmailLayout.error =
            translation.formatSingle(R.string.register_email_invalid)
      }
    }

    override fun showFirstNameRequired() {
      if (!isAdded) {
        return
      } else {
        binding.registerFirstNameLayout.error =
            translation.formatSingle(R.string.profile_empty_field)
        binding.registerFirstNameEditText.requestFocus()
      }
    }

    override fun showLastNameRequired() {
      if (!isAdded) {
        return
      } else {
        binding.registerLastNameLayout.error =
            translation.formatSingle(R.string.profile_empty_field)
        binding.registerLastNameEditText.requestFocus()
      }
    }

    override fun showPasswordTooShort() {
      if (!isAdded) {
        return
      } else {
        binding.registerPasswordLayout.error =
            translation.formatSingle(R.string.register_password_too_short)
        // Removes the error icon, so only the message text shows under the password.
        binding.registerPasswordLayout.errorIconDrawable = null
        binding.registerPasswordEditText.requestFocus()
      }
    }

    override fun showPasswordsMismatch() {
      if (!isAdded) {
        return
      } else {
        binding.registerPasswordConfirmationLayout.error =
            translation.formatSingle(R.string.register_confirm_password_invalid)
        binding.registerPasswordConfirmationLayout.errorIconDrawable = null
        binding.registerPasswordConfirmationEditText.requestFocus()
      }
    }

    override fun showEmailInUse() {
      binding.registerEmailLayout.error = translation.formatSingle(R.string.register_email_in_use)
    }

    override fun showTermsNotAccepted() {
      // Terms problems go to a dialog through ErrorReporter rather than onto a field layout.
      ErrorReporter.showErrorDialog(
          ErrorInfo(
              translation.formatSingle(R.string.alert_privacy_terms_title),
              translation.formatSingle(R.string.alert_privacy_terms_message)
          )
      )
    }

    override fun showPasswordWeak() {
      binding.registerPasswordLayout.error =
          translation.formatSingle(R.string.register_password_weak)
      binding.registerPasswordEditText.requestFocus()
    }

    /**
     * Hands the fragment's translation to the presenter for its own strings.
     */
    override fun getResourceProvider(): Translator = translation

    override fun showLoading() = onStart()

    override fun hideLoading() = onStop()

    override fun resetForm() = onReset()

    override fun showError(message: String) = onError(message)
  }
}
