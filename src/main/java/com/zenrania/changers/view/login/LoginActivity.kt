/*
 * Shows a register form and a login form as two fragments in one container and switches between
 * them with two chip buttons. Callers build the launch intent through the companion object, which
 * stores an email and a section number as extras. onCreate reads those extras, sets the labels and
 * then creates both fragments or reuses the ones the fragment manager restored. Each switch hides
 * one fragment and shows the other in a fade transaction, then checks the matching chip. Before a
 * form is shown, the passphrase from the intent is put into that form's arguments.
 */
package com.zenrania.changers.view.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.LoginActivityBinding
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget

class LoginActivity: BaseLoginActivity() {

    private lateinit var binding: LoginActivityBinding
    /**
     * 0 selects the register form and any other value selects the login form, as decided in the
     * runOnCommit block of setupFragments.
     */
    private var sectionNumber = 0
    private lateinit var mEmail: String
    private val promptSuffix = ".prompt"
    private lateinit var registerFragment: Fragment
    private lateinit var loginFragment: Fragment

    /**
     * Read on first use, which is the first show call; a missing or null extra gives an empty
     * string, so the forms never receive null.
     */
    val passphrase : String by lazy {
        if (intent.hasExtra("PASSPHRASE")) intent.getStringExtra("PASSPHRASE") ?: "" else ""
    }

    override val defaultSelector: String
        get() = promptSuffix

    companion object : ActivityLauncher {
        private val loginTag = ActivityTarget.LOGIN.getName()

        override val tag: String
            get() = loginTag

        /**
         * Both forms get the email through their factories; isRegister only decides which form is
         * visible first.
         */
        fun newIntent(context: Context, email: String, isRegister: Boolean): Intent {

            val sectionNumber = if (isRegister) 0 else 1 // 0 shows the register form, 1 the login form

            return Intent(context, LoginActivity::class.java).apply {
                putExtra("section_number", sectionNumber)
                putExtra("email", email)
            }
        }

        /**
         * Both forms are then created with an empty email.
         */
        fun newIntentWithoutEmail(context: Context, isRegister: Boolean): Intent {
            return newIntent(context, "", isRegister)
        }
    }

    private fun readIntentExtras() {
        mEmail = if (intent.hasExtra("email")) intent.getStringExtra("email") ?: "" else ""
        // Defaults to 0, so an intent without this extra opens on the register form.
        sectionNumber = intent.getIntExtra("section_number", 0)
    }

    private fun bindLabels() {
        Sydalio.setText(binding.registerChip, translation.formatSingle(R.string.onboard_register))
        Sydalio.setText(binding.loginChip, translation.formatSingle(R.string.login_title))
        Sydalio.setText(binding.loginActivityTitle, translation.formatSingle(R.string.login_screen_title))
    }

    private fun setupFragments() {
        // These tags match the ones used in the add transaction below, so after the activity is
        // recreated the same instances are found again and not added twice.
        val restoredRegister = supportFragmentManager.findFragmentByTag("register_form")
        val restoredLogin = supportFragmentManager.findFragmentByTag("login_form")
        registerFragment = restoredRegister ?: RegisterFragment.Factory.newInstance(mEmail)
        loginFragment = restoredLogin ?: LoginFragment.Factory.newInstance(mEmail)

        // Both forms are added to the same container in one transaction. The one to show is picked
        // in runOnCommit, so the hide/show transaction runs only after both fragments are
        // attached. Forms restored by the fragment manager are reused as they are.
        if (restoredRegister == null && restoredLogin == null) supportFragmentManager
                .beginTransaction()
                .add(R.id.login_content, registerFragment, "register_form")
                .add(R.id.login_content, loginFragment, "login_form")
                .runOnCommit { if (sectionNumber == 0) showRegisterFragment() else showLoginFragment() }
                .commitAllowingStateLoss()

        binding.registerChip.setOnClickListener { showRegisterFragment() }
        binding.loginChip.setOnClickListener { showLoginFragment() }
    }

    private fun showLoginFragment() {
        // Every switch replaces the arguments with a new bundle that holds only the passphrase.
        loginFragment.arguments = Bundle().apply {
            putString("passphrase", passphrase)
        }
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .hide(registerFragment)
                .show(loginFragment)
                .commitAllowingStateLoss()
        // The chips mirror the visible form, so the checked chip always names the form on screen.
        binding.registerChip.isChecked = false
        binding.loginChip.isChecked = true
    }

    private fun showRegisterFragment() {
        registerFragment.arguments = Bundle().apply {
            putString("passphrase", passphrase)
        }
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .hide(loginFragment)
                .show(registerFragment)
                .commitAllowingStateLoss()
        binding.registerChip.isChecked = true
        binding.loginChip.isChecked = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The order matters: the binding must exist before bindLabels and the chip listeners use
        // it, and the extras must be read before setupFragments needs mEmail and sectionNumber.
        readIntentExtras()
        bindLabels()
        placeholder()
        setupFragments()

    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and passes this activity with a null second argument.
        ErrorReporter.instance.register(this, null)
    }

    private fun placeholder() {
    }

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so lookups made through the activity's own context go through
        // the context returned by Sydalio.wrap.
        val wrapped_context_effect_here = Sydalio.wrap(newBase)
        super.attachBaseContext(wrapped_context_effect_here)
    }
}
