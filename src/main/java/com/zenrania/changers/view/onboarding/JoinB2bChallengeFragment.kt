/*
 * Company-challenge version of the join-challenge screen. It inflates its own layout and hands its
 * edit text, input layout, submit button, progress bar and route to JoinChallengeBaseFragment,
 * which drives the presenter through them. It fills its texts, several of them parsed as HTML,
 * adds a link that jumps to login, and tints the progress bar on every start.
 */
package com.zenrania.changers.view.onboarding

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.JoinB2bChallengeBinding
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.flow.step.OnboardingScreen as ChallengeType
import com.zenrania.commonclient.onboarding.ActivityLauncher

class JoinB2bChallengeFragment : JoinChallengeBaseFragment() {

    private val challengeType = ChallengeType.JOIN_B2B

    private lateinit var binding: JoinB2bChallengeBinding

    override fun getEditText() = binding.joinB2bEditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is created here, before the base onViewCreated calls bindViews and
        // setupListeners, which reach it through the overridden getters.
        binding = JoinB2bChallengeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        tintProgressBar()
    }

    override fun getInputLayout() = binding.joinB2bEditTextLayout

    override fun getSubmitButton() = binding.joinB2bTakePartButton

    override fun getProgressView() = binding.joinB2bProgressBar

    /**
     * The activity's companion object serves as the launcher, so nextFrom knows which screen the
     * step starts from.
     */
    override fun getRouteInfo(): ActivityLauncher = JoinB2bChallengeActivity

    override fun bindViews() {
        // HTML parsing lets these translated strings carry markup, while the button and title
        // strings are set as plain text.
        Sydalio.setText(
            binding.joinB2bHint,
            ValueFormatter.instance.parseHtml(
                translation.translate(R.string.join_challenge_company_email)
            )
        )

        Sydalio.setText(
            getSubmitButton(),
            translation.translate(R.string.register_join_challenge_take_part_btn)
        )

        Sydalio.setText(
            binding.joinB2bChallengeMessage,
            ValueFormatter.instance.parseHtml(
                translation.translate(R.string.join_b2b_challenge_message)
            )
        )

        Sydalio.setText(
            binding.joinB2bTitle,
            translation.translate(R.string.join_your_companys_challenge)
        )

        Sydalio.setText(
            binding.joinB2bFootnote,
            ValueFormatter.instance.parseHtml(
                translation.translate(R.string.join_b2b_footnote)
            )
        )

        Sydalio.setText(
            binding.joinB2bLoginLink,
            ValueFormatter.instance.parseHtml(
                translation.translate(R.string.already_have_an_account_log_in)
            )
        )
    }

    override fun setupListeners() {
        // Calling super keeps the submit, text-change and editor-action listeners from the base
        // class.
        super.setupListeners()

        binding.joinB2bLoginLink.setOnClickListener { openLogin() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun tintProgressBar() {
        binding.joinB2bProgressBar.progressDrawable?.let {
            // The color -0x1 is applied with SRC_IN, which recolors the drawable's visible pixels
            // while keeping its transparency; a bar without a progress drawable is left untouched.
            it.setColorFilter(-0x1, PorterDuff.Mode.SRC_IN)
        }
    }
}
