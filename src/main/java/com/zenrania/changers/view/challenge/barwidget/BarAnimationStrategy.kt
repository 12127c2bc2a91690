/*
 * Base for strategies that fill the user and company result layouts of a challenge and keep the
 * animators they build in a list that subclasses replace. The start methods reset every animator
 * to its start values and then start them all on the main thread, either almost at once or one
 * second later.
 */
package com.zenrania.changers.view.challenge.barwidget

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout

import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge

abstract class BarAnimationStrategy {
    abstract fun bindResults(profile: Profile, challenge: Challenge, categories: List<CustomActivityCategory>, myResults: LinearLayout, companyResults: LinearLayout)

    protected var animators: List<Animator> = emptyList()

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Start values are applied immediately, so the bars show their initial state until the posted
     * start runs: 1000 ms later when delayed, otherwise 1 ms later.
     */
    private fun scheduleAnimators(delayed: Boolean) {
        animators.forEach(Animator::setupStartValues)
        handler.postDelayed({
            animators.forEach(Animator::start)
        }, if (delayed) 1000L else 1L)
    }

    open fun startAnimators(animate: Boolean) {
        if (animate) {
            scheduleAnimators(false)
        }
    }

    open fun startAnimatorsDelayed(animate: Boolean) {
        if (animate) {
            scheduleAnimators(true)
        }
    }

    /**
     * The animate flag is ignored here, so a subclass that does not override this always resets
     * its animators.
     */
    open fun prepareAnimators(animate: Boolean) {
        animators.forEach(Animator::setupStartValues)
    }
}
