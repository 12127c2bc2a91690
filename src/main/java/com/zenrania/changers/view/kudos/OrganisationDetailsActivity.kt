/*
 * Runs the organisation part of the app as one activity that swaps step fragments in a single
 * content container. Each step reports back through a listener object that the activity builds for
 * that fragment. During onboarding it opens on the organisation details form; otherwise it reads
 * the stored profile and picks the step from the company email and organisation fields. Listeners
 * remove their own fragment and add the next one, so normally only one step sits in the container.
 * Every listener exit goes through finishToNext, which in onboarding also starts the screen that
 * OnboardingController returns.
 */
package com.zenrania.changers.view.kudos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.R
import com.sydalio.android.Sydalio
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.messages.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class OrganisationDetailsActivity : KudosActivityBase() {
    /**
     * The companion is the ActivityLauncher that finishToNext hands to
     * OnboardingController.nextFrom, and its tag always returns the fixed organisation details
     * string.
     */
    companion object : ActivityLauncher {
        /**
         * onCreate reads this extra with a default of true, so an intent without it runs the
         * screen in onboarding mode.
         */
        val onboardingExtraKey = "is_onboarding"
        private val organisationDetailsTag = "ORGANISATION_DETAILS"
        private const val emailFragmentTag = "ChangeCompanyEmail"
        private const val verifyCompanyEmailKey = "verify_company_email"

        /**
         * The intent carries no onboarding extra, so the activity runs as onboarding unless the
         * caller adds onboardingExtraKey set to false.
         */
        fun intentFor(context: Context): Intent {
            return Intent(context, OrganisationDetailsActivity::class.java)
        }

        override val tag: String get() {
            return organisationDetailsTag
        }
    }

    fun getPromptSuffixForCompanyName(): String {
        return ".prompt"
    }

    /**
     * onCreate sets this from the intent before any fragment is shown. It decides both the first
     * step and whether finishToNext chains to the next onboarding screen.
     */
    private var isOnboarding = true

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    private fun showChangeEmailFragment() {
        val fragment = EditEmailFragment()
        // The listener is set in runOnCommit, which runs after the transaction has executed, so
        // the new fragment gets its callbacks once it is in the container.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.content, fragment, emailFragmentTag)
            .runOnCommit { fragment.listener = createEmailListener(fragment) }
            .commitAllowingStateLoss()
    }

    private fun showEmailFragment(replaceFragment: Fragment? = null) {
        val fragment = KudosEmailFragment.newInstance(true)
        val transaction = supportFragmentManager.beginTransaction()

        // Removing the previous step and adding the new one in one transaction swaps them in a
        // single change.
        if (replaceFragment != null) {
            transaction.remove(replaceFragment)
        }

        transaction.add(R.id.content, fragment, "OrganisationDetailsFragment")
        transaction.commitAllowingStateLoss()
        // commitAllowingStateLoss only queues the transaction, so the listener is assigned before
        // the fragment is attached.
        fragment.listener = createKudosEmailListener(fragment)
    }

    private fun showCompanyFragment() {
        val fragment = CompanyEmailPendingFragment.newInstance(true)
        supportFragmentManager
            .beginTransaction()
            .add(R.id.content, fragment, "OrganisationDetailsFragment")
            .runOnCommit { fragment.listener = createCompanyListener(fragment) }
            .commitAllowingStateLoss()
    }

    private fun showOrganisationFragment(replaceFragment: Fragment? = null) {
        val fragment = OrganisationDetailsFragment.newInstance(true)
        val transaction = supportFragmentManager.beginTransaction()

        if (replaceFragment != null) {
            transaction.remove(replaceFragment)
        }

        transaction.add(R.id.content, fragment, "OrganisationDetailsFragment")
        transaction.commitAllowingStateLoss()
        fragment.listener = (
            object : OrganisationDetailsFragment.OrganisationDetailsListener {
                override fun onConfirm(confirmed: Boolean, needsVerification: Boolean) {
                    // Example: confirmed false, or needsVerification true, ends this screen. Only
                    // confirmed true with needsVerification false goes on to the email step.
                    if (!confirmed || needsVerification) {
                        finishToNext()
                    } else {
                        removeFragment()
                        showEmailFragment(fragment)
                    }
                }

                override fun onSkip() {
                    finishToNext()
                }

                private fun removeFragment() {
                    supportFragmentManager
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss()
                }
            }
        )
    }

    // Picks the step of the organisation flow that matches the profile's state
    private fun handleProfile(profile: Profile) {
        // The checks run in order, so a verified company email wins over every other field.
        // Example: an email with companyEmailVerified null goes to the pending step; no email but
        // an organisation id goes to email entry; neither goes to the organisation form.
        if (profile.user.companyEmailVerified == true) {
            showOnboardingFragment()
        } else if (!profile.user.companyEmail.isNullOrBlank() && profile.user.companyEmailVerified != true) {
            showCompanyFragment()
        } else if (profile.user.companyEmail.isNullOrBlank() && profile.user.organisationEntity?.id != null) {
            showEmailFragment()
        } else {
            showOrganisationFragment()
        }
    }

    private fun createKudosEmailListener(
        fragment: KudosEmailFragment
    ): KudosEmailFragment.KudosEmailListener {
        return object : KudosEmailFragment.KudosEmailListener {
            override fun onProfileSaved() {
                // The email step is removed in its own transaction before the pending step is
                // added.
                removeFragment()
                showCompanyFragment()
            }

            override fun onSkip() {
                finishToNext()
            }

            override fun onBackToOrganisation() {
                // Passing this fragment makes showOrganisationFragment remove it in the same
                // transaction that adds the form.
                showOrganisationFragment(fragment)
            }

            private fun removeFragment() {
                supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun createCompanyListener(
        fragment: CompanyEmailPendingFragment
    ): CompanyEmailPendingFragment.CompanyEmailPendingListener {
        return object : CompanyEmailPendingFragment.CompanyEmailPendingListener {
            override fun onEmailVerified() {
                showOnboardingFragment(fragment)
            }

            override fun onBack() {
                // A new email fragment replaces the pending one in one transaction, and its
                // listener is built for the new instance.
                val emailFragment = KudosEmailFragment.newInstance(true)
                supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .add(R.id.content, emailFragment, "OrganisationDetailsFragment")
                    .runOnCommit {
                        emailFragment.listener = (
                            createKudosEmailListener(emailFragment)
                        )
                    }
                    .commitAllowingStateLoss()
            }

            override fun onDismiss() {
                finishToNext()
            }

            /**
             * Resend feedback from the fragment is shown through the activity's showMessage with
             * the given title and text.
             */
            override fun showResendResult(title: String, message: String) {
                showMessage(Message(title, message))
            }
        }
    }

    private fun createEmailListener(
        fragment: EditEmailFragment
    ): EditEmailFragment.EditEmailListener {
        return object : EditEmailFragment.EditEmailListener {
            override fun onSuccess() {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                showCompanyFragment()
            }

            override fun onCancel() {
                // Cancelling returns to the setup step, which removes this editor in the same
                // transaction that adds setup.
                showOnboardingFragment(fragment)
            }
        }
    }

    private fun createOnboardingListener(
        fragment: OrganisationSetupFragment
    ): OrganisationSetupFragment.OrganisationSetupListener {
        return object : OrganisationSetupFragment.OrganisationSetupListener {
            override fun onConfirm() {
                finishToNext()
            }

            override fun onEmailClick() {
                // The setup fragment's removal is committed separately before the email editor is
                // added.
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                showChangeEmailFragment()
            }

            override fun onEdit() {
                // Editing leaves setup and reopens the organisation form with no fragment to
                // replace.
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                showOrganisationFragment()
            }
        }
    }

    /**
     * This is reached from a verified profile, a verified pending email, or a cancelled email
     * edit, and each caller that owns a step passes it in for removal.
     */
    private fun showOnboardingFragment(replaceFragment: Fragment? = null) {
        val fragment = OrganisationSetupFragment.newInstance(true)
        val transaction = supportFragmentManager.beginTransaction()

        if (replaceFragment != null) {
            transaction.remove(replaceFragment)
        }

        transaction.add(R.id.content, fragment, "OrganisationDetailsFragment")
        transaction
            .runOnCommit { fragment.listener = createOnboardingListener(fragment) }
            .commitAllowingStateLoss()
    }

    private fun loadProfile() {
        // ReadProfile gets an IO scope for background work and lifecycleScope as its main scope. A
        // fetched profile, or a cached one after an error, picks the step through handleProfile.
        // An error with no cached copy only shows a connection error and adds no fragment.
        ReadProfile(
                callback =
                    object : ReadEntity.ReadCallback<Profile> {
                        override fun onError(throwable: Throwable) {
                            ErrorReporter.showError(ErrorMapper.buildConnectionError())
                        }

                        override fun onCached(cachedVersion: Profile) {
                            // A cached profile delivered alone goes to the default onCached
                            // handling and picks no step here.
                            super.onCached(cachedVersion)
                        }

                        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
                            handleProfile(cachedVersion)
                        }

                        override fun onSuccess(entity: Profile) {
                            handleProfile(entity)
                        }
                    },
                backgroundScope = CoroutineScope(Dispatchers.IO),
                mainScope = lifecycleScope,
                repository = RepositoryProvider.instance.provideUserRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
            )
            .perform()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zenrania.changers.allianz.R.layout.organisationdetails_activity)
        isOnboarding = this.intent.getBooleanExtra(onboardingExtraKey, true)
        // After recreation, the step fragments restored in the content container are removed with
        // commitNow, which runs synchronously. The new step added below therefore does not stack
        // on top of them.
        if (savedInstanceState != null) {
            val transaction = supportFragmentManager.beginTransaction()
            supportFragmentManager.fragments.filter { it.id == R.id.content }.forEach { transaction.remove(it) }
            transaction.commitNow()
        }
        if (isOnboarding) {
            // Onboarding always starts at the organisation form without reading the profile.
            showOrganisationFragment()
        } else {
            loadProfile()
        }
    }

    private fun finishToNext() {
        // In onboarding, this screen finishes and the screen OnboardingController returns for this
        // launcher starts, sliding in from the right. Otherwise the activity just closes back to
        // its caller.
        if (isOnboarding) {
            finish()
            startActivity(
                OnboardingController.nextFrom(this, Companion)
            )
            overridePendingTransition(com.zenrania.changers.allianz.R.anim.slide_in_right, 0)
        } else {
            finish()
        }
    }
}
