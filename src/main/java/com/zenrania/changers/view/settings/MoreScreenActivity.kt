/*
 * Hosts the More screen: it shows a tracking fragment in the base activity's content area, puts
 * organisation and company-email fragments over the coordinator layout, and turns fitness-service
 * deep links into calls on that tracking fragment. When the launch extra asks for it, onStart
 * reads the profile and onProfileChanged picks the first organisation fragment from it. Each
 * fragment's listener then removes it and either shows the next one or brings the bottom
 * navigation back. The organisation fragments share the tag "OrganisationDetailsFragment", which
 * onStart checks so it does not open a second flow. Deep links are handled one second after
 * onStart or onNewIntent, and prefs keep the last code per service so a repeated link is forwarded
 * once.
 */
package com.zenrania.changers.view.settings

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableBottomNavigationView
import com.zenrania.changers.view.kudos.CompanyEmailPendingFragment
import com.zenrania.changers.view.kudos.EditEmailFragment
import com.zenrania.changers.view.kudos.KudosEmailFragment
import com.zenrania.changers.view.kudos.OrganisationDetailsFragment
import com.zenrania.changers.view.kudos.OrganisationSetupFragment
import com.zenrania.changers.view.qrcode.QrCodeFragment
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.messages.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Several overrides below are called back from MoreScreenFragment and QrCodeFragment through their
 * Listener interfaces; the rest are framework lifecycle hooks or hooks of the base activity.
 */
class MoreScreenActivity : MoreScreenActivityBase(),
    MoreScreenFragment.Listener,
    QrCodeFragment.Listener {

    /**
     * Created on first use and then reused: createFragment hands this instance to the base class
     * and onActivityResult forwards results to it, so both must see one object. The scroll flag is
     * read from the launch intent at that first access and is false when there are no extras.
     */
    private val trackingFragment: MoreScreenFragment by lazy {
        MoreScreenFragment.newInstance(
            intent?.extras?.getBoolean(
                EXTRA_SCROLL_TO_TRACKING,
                false
            ) ?: false
        )
    }

    /**
     * Chooses the bottom-navigation item to mark as selected from the brand: the Vienna item when
     * the Vienna check matches, then the Bielefeld item, otherwise the default item.
     */
    override fun getNavSelectedId(): Int {
        val finalFlavor = "partnerbrand".lowercase(Locale.US)
        return when {
            finalFlavor.contains("vienna") || BrandFlavor.instance.isVienna() -> {
                R.id.bottomnav_vienna_more
            }

            BrandFlavor.instance.isBielefeld() -> {
                R.id.bielefeld_bottomnav_more
            }

            else -> {
                R.id.bottomnav_more
            }
        }
    }

    override fun getTitleRes(): Int? = R.string.title_more

    override fun createFragment(): MoreScreenFragment = trackingFragment

    /**
     * Set in onCreate from the launch intent and read in onStart to decide whether to load the
     * profile and open the organisation flow.
     */
    private var launchOrganisationSettings: Boolean = false

    private fun readLaunchExtras() {
        launchOrganisationSettings = intent.getBooleanExtra("launch_organisation_settings", false)
    }

    /**
     * Branches are checked in order and the first match wins. A verified company email opens the
     * organisation setup; an email that is set but not verified opens the pending screen;
     * otherwise an organisation id opens KudosEmailFragment, and with none of these
     * OrganisationDetailsFragment opens. For example, companyEmail set with companyEmailVerified
     * false reaches the second branch, while a null user falls through to the last one because
     * every check sees null.
     */
    override fun onProfileChanged(profile: Profile) {
        when {
            profile.user?.companyEmailVerified == true -> {
                replaceWithOrganisationFragment()
            }
            !profile.user?.companyEmail.isNullOrBlank() && profile.user?.companyEmailVerified != true -> {
                addOrganisationDetailsFragment()
            }
            profile.user?.organisationId != null -> {
                replaceWithOrganisationDetailsFragment()
            }
            else -> {
                replaceWithKudosFragment()
            }
        }
    }

    /**
     * Shows the QR code over the coordinator layout, tagged with its class name, which
     * dismissQrCodeFragment and the back-stack listener in onCreate look up. This is the only
     * transaction here that goes on the back stack, so a back press pops it. The bottom navigation
     * stays hidden until the QR fragment is gone.
     */
    override fun onRefresh() {
        val refreshFragment = QrCodeFragment.newInstance(1)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            .add(R.id.coordinatorLayout, refreshFragment, QrCodeFragment::class.simpleName)
            .addToBackStack(null)
            .commitAllowingStateLoss()
        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
    }

    override fun onScannerRefresh() {
        dismissQrCodeFragment()
    }

    override fun onClose() {
        dismissQrCodeFragment()
    }

    /**
     * Results for request codes 101, 102 and 103 go straight to the tracking fragment instead of
     * the default dispatch; every other code takes the normal path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 102 ||
            requestCode == 101 ||
            requestCode == 103) {
            trackingFragment.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Adds CompanyEmailPendingFragment under the shared organisation tag. The listener is attached
     * in runOnCommit, after the transaction has run. runOnCommit is allowed here because the
     * transaction is not added to the back stack.
     */
    private fun addOrganisationDetailsFragment() {
        val fragment = CompanyEmailPendingFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .add(
                R.id.coordinatorLayout,
                fragment,
                "OrganisationDetailsFragment"
            ).runOnCommit {
                fragment.listener = (getKudosListener(this, fragment))
            }.commitAllowingStateLoss()

        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
    }

    /**
     * Adds EditEmailFragment under its own tag rather than the shared one, so the onStart check
     * does not count it. Its listener is attached after the transaction runs.
     */
    private fun addChangeCompanyEmailFragment() {
        val fragment = EditEmailFragment()
        supportFragmentManager.beginTransaction()
            .add(
                R.id.coordinatorLayout,
                fragment,
                "ChangeCompanyEmail"
            ).runOnCommit {
                fragment.listener = (getCompanyEmailListener(this, fragment))
            }.commitAllowingStateLoss()

        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
    }

    /**
     * Removes fragmentToReplace, when given, and adds KudosEmailFragment in the same transaction,
     * so the swap happens in one step. Here the listener is set right after commit:
     * commitAllowingStateLoss only schedules the transaction, so the listener is in place before
     * the fragment attaches.
     */
    private fun replaceWithOrganisationDetailsFragment(fragmentToReplace: Fragment? = null) {
        val organisationDetailsFragment = KudosEmailFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        fragmentToReplace?.let { transaction.remove(it) }
        transaction.add(
                R.id.coordinatorLayout,
                organisationDetailsFragment,
                "OrganisationDetailsFragment"
            ).commitAllowingStateLoss()
        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
        organisationDetailsFragment.listener = (
            createOrganisationDetailsListener(organisationDetailsFragment)
        )
    }

    /**
     * Builds the KudosEmailFragment listener. Skip removes the fragment and shows the navigation;
     * back swaps it for OrganisationDetailsFragment; save removes it and then adds
     * CompanyEmailPendingFragment.
     */
    private fun createOrganisationDetailsListener(
        kudosEmailFragment: KudosEmailFragment
    ) = object : KudosEmailFragment.KudosEmailListener {

        override fun onSkip() {
            removeAndShowNav()
        }

        override fun onBackToOrganisation() {
            replaceFragmentWithKudos(this@MoreScreenActivity, kudosEmailFragment)
        }

        override fun onProfileSaved() {
            removeAndShowNav()
            showOrganisationDetailsFromListener(this@MoreScreenActivity)
        }

        // Removes only this listener's fragment, then restores the bottom navigation that was
        // hidden when the fragment was added.
        private fun removeAndShowNav() {
            supportFragmentManager.beginTransaction().remove(kudosEmailFragment).commitAllowingStateLoss()
            findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.VISIBLE
        }
    }

    /**
     * Adds OrganisationDetailsFragment, first removing fragmentToReplace in the same transaction
     * when one is given; its listener is built inline below.
     */
    private fun replaceWithKudosFragment(fragmentToReplace: Fragment? = null) {
        val fragment = OrganisationDetailsFragment()
        val transaction = supportFragmentManager.beginTransaction()
        fragmentToReplace?.let { transaction.remove(it) }
        transaction.add(
            R.id.coordinatorLayout,
            fragment,
            "OrganisationDetailsFragment"
        ).commitAllowingStateLoss()

        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
        fragment.listener = (object : OrganisationDetailsFragment.OrganisationDetailsListener {
            override fun onSkip() {
                removeAndShowNav()
            }

            // The flow goes on to KudosEmailFragment only when both area and entity are set. For
            // example, areaSet true with entitySet false closes the fragment and brings the
            // navigation back.
            override fun onConfirm(areaSet: Boolean, entitySet: Boolean) {
                if (areaSet && entitySet) {
                    replaceFragmentWithOrganisationDetails(this@MoreScreenActivity, fragment)
                } else {
                    removeAndShowNav()
                }
            }

            private fun removeAndShowNav() {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Adds OrganisationSetupFragment, the screen for a verified company email, first removing
     * fragmentToReplace when given. The listener is attached once the transaction has run.
     */
    private fun replaceWithOrganisationFragment(fragmentToReplace: Fragment? = null) {
        val organisationDetailsFragment = OrganisationSetupFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        fragmentToReplace?.let { transaction.remove(it) }
        transaction.add(
                R.id.coordinatorLayout,
                organisationDetailsFragment,
                "OrganisationDetailsFragment"
            ).runOnCommit {
                organisationDetailsFragment.listener = getProfileListener(this, organisationDetailsFragment)
            }.commitAllowingStateLoss()

        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
    }

    /**
     * Builds the CompanyEmailPendingFragment listener. Back replaces it with KudosEmailFragment in
     * one transaction; dismiss removes it and shows the navigation; a verified email swaps it for
     * OrganisationSetupFragment; resend results are shown as a message.
     */
    private fun createKudosListener(
        fragment: CompanyEmailPendingFragment
    ) = object : CompanyEmailPendingFragment.CompanyEmailPendingListener {
        override fun onBack() {
            val organisationDetailsFragment = KudosEmailFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .add(
                    R.id.coordinatorLayout,
                    organisationDetailsFragment,
                    "OrganisationDetailsFragment"
                ).runOnCommit {
                    organisationDetailsFragment.listener = (getOrganisationDetailsListener(this@MoreScreenActivity, organisationDetailsFragment))
                }.commitAllowingStateLoss()

            // The navigation stays hidden because another overlay takes the pending screen's
            // place.
            findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
        }

        override fun onDismiss() {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
            findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.VISIBLE
        }

        override fun showResendResult(title: String, message: String) {
            showMessage(Message(title, message))
        }

        override fun onEmailVerified() {
            replaceFragmentWithOrganisation(this@MoreScreenActivity, fragment)
            findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
        }
    }

    /**
     * Builds the EditEmailFragment listener: success removes the editor and opens
     * CompanyEmailPendingFragment, and cancel returns to OrganisationSetupFragment.
     */
    private fun createCompanyEmailListener(
        fragment: EditEmailFragment
    ) = object : EditEmailFragment.EditEmailListener {
        override fun onSuccess() {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
            showOrganisationDetailsFromListener(this@MoreScreenActivity)
        }

        override fun onCancel() {
            replaceFragmentWithOrganisation(this@MoreScreenActivity, fragment)
        }
    }

    /**
     * Builds the OrganisationSetupFragment listener. Each callback first removes the setup screen.
     * The email action then opens EditEmailFragment, edit opens OrganisationDetailsFragment, and
     * confirm ends the flow by showing the navigation.
     */
    private fun createProfileListener(
        organisationSetupFragment: OrganisationSetupFragment
    ) = object : OrganisationSetupFragment.OrganisationSetupListener {
        override fun onEmailClick() {
            supportFragmentManager.beginTransaction()
                .remove(organisationSetupFragment)
                .commitAllowingStateLoss()
            showChangeCompanyEmailFragment(this@MoreScreenActivity)
        }

        override fun onEdit() {
            supportFragmentManager.beginTransaction()
                .remove(organisationSetupFragment)
                .commitAllowingStateLoss()
            replaceWithKudosFragment()
        }

        override fun onConfirm() {
            supportFragmentManager.beginTransaction()
                .remove(organisationSetupFragment)
                .commitAllowingStateLoss()
            findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.VISIBLE
        }
    }

    /**
     * setIntent makes the new intent the one handleDeepLink reads. If the activity also restarts,
     * onStart posts a second handling of the same intent. The stored last codes keep that second
     * run from forwarding the same code again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handler.postDelayed(
            { handleDeepLink() },
            TimeUnit.SECONDS.toMillis(1)
        )
    }

    /**
     * The back-stack listener brings the navigation back whenever the back stack changes and the
     * QR fragment is no longer found, for example after a back press pops it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onStart, which reads the flag.
        readLaunchExtras()
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.findFragmentByTag(QrCodeFragment::class.simpleName) == null) {
                showBottomNav()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, not only the first, so the current intent's link is checked each
        // time the activity comes back to the foreground; repeated codes are filtered out by the
        // stored values.
        handler.postDelayed(
            { handleDeepLink() },
            TimeUnit.SECONDS.toMillis(1)
        )

        if (BrandFlavor.instance.isVienna()) {
            enableBleOnAppStart()
        }

        // The profile is read only when the launch asked for organisation settings and no fragment
        // with the shared tag is present. For example, after a recreation that restored the
        // overlay, the read is skipped.
        if (launchOrganisationSettings &&
            supportFragmentManager.findFragmentByTag("OrganisationDetailsFragment") == null) {
            ReadProfile(
                FunctionReadCallback<Profile> {
                    // The result is applied only once the activity is resumed, so the fragment
                    // transactions in onProfileChanged run on a resumed activity.
                    lifecycleScope.launchWhenResumed {
                        onProfileChanged(it)
                    }
                },
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                profileCache,
                SequenceStoreImpl.instance,
                SharedTimeStore.instance,
                true
            ).perform()
        }
    }

    /**
     * Acts only on ACTION_VIEW intents that carry a URI, and routes them by path; links with other
     * paths are logged and then ignored.
     */
    private fun handleDeepLink() {
        val intent = intent
        if (intent.action != Intent.ACTION_VIEW) {
            return
        }
        val data = intent.data ?: return
        val context = this
        ErrorReporter.instance.register(context, resultCallback)
        val logger = ChangersLogger.instance
        // Query and fragment carry OAuth codes and tokens, so they stay out of the log
        val loggedData = data.buildUpon().clearQuery().fragment(null).build().toString()
        logger.logMessage(
            logger.tagFor(context),
            "SCHEME: " + data.scheme
        )
        logger.logMessage(
            logger.tagFor(context),
            "PATH: " + data.path
        )
        logger.logMessage(
            logger.tagFor(context),
            "AUTHORITY: " + data.authority
        )
        logger.logMessage(
            logger.tagFor(context),
            "DATA: " + loggedData
        )
        logger.logMessage(
            logger.tagFor(context),
            data.path.toString() + ": [ " + loggedData + " ]"
        )
        // Paths are compared exactly, so a trailing slash or a change of case matches none of the
        // branches.
        val path: String? = data.path
        when (path) {
            "/runtastic" -> {
                handleRuntasticCode(getCodeParam(data))
            }

            "/fitbit" -> {
                handleFitbitCode(getCodeParam(data))
            }

            "/garmin" -> {
                // Garmin links carry oauth_token and oauth_verifier instead of code, and both are
                // passed on.
                handleGarminAuth(
                    getOauthToken(data),
                    getOauthVerifier(data)
                )
            }

            "/misfit" -> {
                handleMisfitCode(getCodeParam(data))
            }

        }
    }

    /**
     * Each getter returns the named query parameter, or an empty string when the link lacks it.
     */
    private fun getCodeParam(data: Uri): String = data.getQueryParameter("code") ?: ""
    private fun getOauthToken(data: Uri): String = data.getQueryParameter("oauth_token") ?: ""
    private fun getOauthVerifier(data: Uri): String =
        data.getQueryParameter("oauth_verifier") ?: ""

    /**
     * Repeated links are filtered per service. The code is stored before it is forwarded, and it
     * is forwarded only when it differs from the last stored one. So receiving code "abc" twice
     * calls onAuthorizationCode once.
     */
    private fun handleFitbitCode(code: String) {
        if (prefs.lastFitbitCode
                .equals(code)
        ) {
            // already set
            return
        }
        prefs.lastFitbitCode = code
        findAuthFragment()?.onAuthorizationCode(code)
    }

    /**
     * Duplicates are detected on the token alone; the verifier is only passed through.
     */
    private fun handleGarminAuth(oauthToken: String, oauthVerifier: String) {
        if (prefs.lastGarminCode
                .equals(oauthToken)
        ) {
            // already set
            return
        }
        prefs.lastGarminCode = oauthToken
        findAuthFragment()?.onOAuthTokenReceived(oauthToken, oauthVerifier)
    }

    private fun handleMisfitCode(code: String) {
        if (prefs.lastMisfitCode
                .equals(code)
        ) {
            // already set
            return
        }
        prefs.lastMisfitCode = code
        findAuthFragment()?.onConnectionCode(code)
    }

    private fun handleRuntasticCode(code: String) {
        if (prefs.lastRuntasticCode
                .equals(code)
        ) {
            // already set
            return
        }
        prefs.lastRuntasticCode = code
        findAuthFragment()?.onVerificationCode(code)
    }

    /**
     * The auth callbacks reach MoreScreenFragment through the top-level container. When that
     * container holds another fragment, this returns null and the handlers skip the call after
     * storing the code.
     */
    private fun findAuthFragment(): MoreScreenFragment? {
        return supportFragmentManager.findFragmentById(R.id.top_level_content) as? MoreScreenFragment
    }

    /**
     * Removes the QR fragment and pops its back-stack entry; showBottomNav runs once the removal
     * has executed. When no QR fragment is found nothing happens, so a second close call does
     * nothing.
     */
    private fun dismissQrCodeFragment() {
        val qrCodeFragment =
            supportFragmentManager.findFragmentByTag(QrCodeFragment::class.simpleName)
        qrCodeFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).runOnCommit {
                showBottomNav()
            }.commitAllowingStateLoss()
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Asks the user to switch Bluetooth on when the device has it and it is off.
     */
    private fun enableBleOnAppStart() {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        if (!adapter.isEnabled) {
            // Called only for the Vienna brand from onStart; the request is started without
            // waiting for a result, so nothing here reacts to the user's choice.
            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }

    /**
     * Every later lookup through the activity's base context goes through the wrapped context
     * given here.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    /**
     * The private helpers below forward to the activity's own methods; the listener objects and
     * runOnCommit blocks call them with the activity passed in explicitly.
     */
    companion object {
        private fun getOrganisationDetailsListener(
            activity: MoreScreenActivity,
            fragment: KudosEmailFragment
        ) = activity.createOrganisationDetailsListener(fragment)

        private fun getKudosListener(
            activity: MoreScreenActivity,
            fragment: CompanyEmailPendingFragment
        ) = activity.createKudosListener(fragment)

        private fun getCompanyEmailListener(
            activity: MoreScreenActivity,
            fragment: EditEmailFragment
        ) = activity.createCompanyEmailListener(fragment)

        private fun getProfileListener(
            activity: MoreScreenActivity,
            fragment: OrganisationSetupFragment
        ) = activity.createProfileListener(fragment)

        private fun showChangeCompanyEmailFragment(activity: MoreScreenActivity) {
            activity.addChangeCompanyEmailFragment()
        }

        private fun replaceFragmentWithOrganisation(
            activity: MoreScreenActivity,
            fragment: Fragment
        ) {
            activity.replaceWithOrganisationFragment(fragment)
        }

        private fun replaceFragmentWithOrganisationDetails(
            activity: MoreScreenActivity,
            fragment: Fragment
        ) {
            activity.replaceWithOrganisationDetailsFragment(fragment)
        }

        private fun showOrganisationDetailsFromListener(activity: MoreScreenActivity) {
            activity.addOrganisationDetailsFragment()
        }

        private fun replaceFragmentWithKudos(activity: MoreScreenActivity, fragment: Fragment) {
            activity.replaceWithKudosFragment(fragment)
        }

        /**
         * Key read by the lazy tracking fragment and written by buildIntent.
         */
        const val EXTRA_SCROLL_TO_TRACKING = "scroll_to_tracking"

        /**
         * Builds the launch intent with both flags, which default to false when omitted. The
         * organisation key must match the literal that readLaunchExtras reads.
         */
        fun buildIntent(
            context: Context,
            scrollToTracking: Boolean = false,
            launchOrganisationSettings: Boolean = false
        ): Intent {
            return Intent(context, MoreScreenActivity::class.java).apply {
                putExtra(EXTRA_SCROLL_TO_TRACKING, scrollToTracking)
                putExtra("launch_organisation_settings", launchOrganisationSettings)
            }
        }
    }
}
