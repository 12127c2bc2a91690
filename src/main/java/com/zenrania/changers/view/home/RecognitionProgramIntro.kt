/*
 * Shows an intro screen with translated texts, where the user can continue to organisation details
 * or leave. onCreate inflates the binding and sets it as content before filling texts and wiring
 * clicks. Close and skip both just finish the screen.
 */
package com.zenrania.changers.view.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.binding.RecognitionProgramIntroBinding
import com.zenrania.changers.view.kudos.OrganisationDetailsActivity
import com.zenrania.commonclient.format.ValueFormatter

class RecognitionProgramIntro : TrackingBaseActivity() {

    /**
     * Assigned in onCreate; setupTexts and setupClickListeners must run only after that, or the
     * lateinit access throws.
     */
    private lateinit var binding: RecognitionProgramIntroBinding

    /**
     * Fills each label from translated strings; the detail text and the skip label go through HTML
     * parsing before they are set.
     */
    private fun setupTexts() {
        Sydalio.setText(binding.title, translation.formatSingle(R.string.take_part))
        Sydalio.setText(
            binding.detailOne,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.take_part_details_one))
        )
        Sydalio.setText(
            binding.confirmButton,
            translation.formatSingle(R.string.organisationdetails_continue_btn)
        )
        Sydalio.setText(
            binding.skipButton,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.thanks_not_now))
        )
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener {
            finish()
        }
        binding.skipButton.setOnClickListener {
            finish()
        }
        // Opens organisation details with the onboarding flag set to false, then finishes so this
        // intro is not left on the back stack.
        binding.confirmButton.setOnClickListener {
            val intent = Intent(this, OrganisationDetailsActivity::class.java)
            intent.putExtra(OrganisationDetailsActivity.onboardingExtraKey, false)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecognitionProgramIntroBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setupTexts()
        setupClickListeners()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}
