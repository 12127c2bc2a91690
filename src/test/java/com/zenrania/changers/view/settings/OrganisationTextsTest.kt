/*
 * Checks that the privacy-policy and FAQ texts that SplashActivityAuto stores in App.prefs are the
 * texts that the More tab's rows later show. A ClassBackend is started once for the class. Before
 * each test the onboarding state is reset and the four stored texts are blanked, so the test can
 * wait until the splash has written new ones. The same user setup and cleanup as
 * MoreScreenActivityTest are reused.
 */
package com.zenrania.changers.view.settings

import android.content.Intent
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.view.shared.WebContentFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.ClassBackend

/** The texts the splash stores from organisation/logo are the ones the More tab's privacy and FAQ rows show. */
@RunWith(RobolectricTestRunner::class)
class OrganisationTextsTest {
    companion object {
        @JvmStatic @BeforeClass fun startBackend() = ClassBackend.start()
        @JvmStatic @AfterClass fun stopBackend() = ClassBackend.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetTexts() {
        // Both the onboarding state and the texts persist across tests in the process, so both are
        // reset before the splash runs.
        OnboardingController.reset()
        App.prefs.apply { privacyPolicy = ""; faq = ""; termsOfService = ""; description = "" }
    }

    @After
    fun forgetUser() = MoreScreenActivityTest.forgetUser()

    @Test
    fun privacyAndFaqRowsShowTheOrganisationsTexts() {
        // The start: the splash reads the app's organisation's texts and stores them.
        val splash = Robolectric.buildActivity(SplashActivityAuto::class.java).setup()
        // The splash loads the texts in the background, so the test polls until both are
        // non-empty, then shuts the splash down before the More screen is built.
        idleUntil { App.prefs.privacyPolicy.isNotEmpty() && App.prefs.faq.isNotEmpty() }
        splash.pause().stop().destroy()

        MoreScreenActivityTest.logInWithCachedProfile(app)
        val screen = Robolectric.buildActivity(MoreScreenActivity::class.java, Intent(app, MoreScreenActivity::class.java)).setup().get()
        val more = screen.supportFragmentManager.findFragmentById(R.id.top_level_content) as MoreScreenFragment
        // Clicks a row and waits for the page fragment tagged "TitleAndWeb". It returns the
        // "content" argument the row passed to that fragment.
        fun pageAfterClicking(row: Int): String {
            more.requireView().findViewById<android.view.View>(row).performClick()
            idleUntil { more.childFragmentManager.fragments.any { it.tag == "TitleAndWeb" } }
            // single() fails if there are two pages. Popping the back stack below removes this
            // page, so the next call finds only its own page.
            val page = more.childFragmentManager.fragments.single { it.tag == "TitleAndWeb" } as WebContentFragment
            val content = page.requireArguments().getString("content")!!
            // Back from the page (it stands on the back stack).
            more.childFragmentManager.popBackStackImmediate()
            return content
        }

        val privacy = pageAfterClicking(R.id.fragmentMore_privacyPolicy)
        // The page content is used as the assertion message, so a failure shows the text that was
        // actually passed.
        assertTrue(privacy, privacy.contains("Privacy at Example Corp"))
        val faq = pageAfterClicking(R.id.fragmentMore_faq)
        assertTrue(faq, faq.contains("Example Corp FAQ"))
    }
}
