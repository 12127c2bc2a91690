/*
 * Animates bounds changes inside the nearest enclosing NestedScrollView with a one-second
 * ChangeBounds transition and tracks whether such a transition is running. It also hands
 * subclasses three shared data sources that are created lazily from RepositoryProvider the first
 * time any instance asks for them.
 */
package com.zenrania.changers.base

import android.view.ViewParent
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.widget.NestedScrollView
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.repository.activity.ActivityRepository
import com.zenrania.changers.data.repository.statistics.CharityRepository
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.view.shared.RepositoryProvider

/**
 * A Base class for Fragments that animate bounds changes of their enclosing scroll container.
 *
 */
abstract class TransitionFragment : HiltChallengeFragment() {

    /**
     * Set only by the listener attached in animateBoundsChange: true on start or resume, false on
     * end, cancel or pause.
     */
    var isTransitioning: Boolean = false

    /**
     * Call this before changing the layout, because beginDelayedTransition records the current
     * bounds and animates towards the bounds produced by the next layout pass.
     */
    protected fun animateBoundsChange() {
        val interpolator = AccelerateDecelerateInterpolator()
        val transition = ChangeBounds()
        transition.interpolator = interpolator
        // Milliseconds, so each bounds animation lasts one second.
        transition.duration = 1000
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
                isTransitioning = true
            }

            override fun onTransitionEnd(transition: Transition) {
                isTransitioning = false
            }

            override fun onTransitionCancel(transition: Transition) {
                isTransitioning = false
            }

            override fun onTransitionPause(transition: Transition) {
                isTransitioning = false
            }

            override fun onTransitionResume(transition: Transition) {
                isTransitioning = true
            }
        })
        // With no NestedScrollView ancestor no transition begins, the layout change applies
        // instantly and isTransitioning keeps its current value.
        val parent = findScrollContainer()
        if (parent != null) {
            TransitionManager.beginDelayedTransition(parent, transition)
        }
    }

    /**
     * Lazily provided access to profile repository
     *
     * @return profile repository
     */
    protected fun getProfileRepository(): CharityRepository =
        profileRepository

    protected fun getCategoryCache(): Storage<List<CustomActivityCategory>> =
        categoryCache

    /**
     * Walks up the parent chain starting at the parent of the fragment's root view and returns the
     * first NestedScrollView found; it returns null when the view is not created or no ancestor
     * matches.
     */
    protected fun findScrollContainer(): NestedScrollView? {
        var parent: ViewParent? = view?.parent

        while (parent != null) {
            if (parent is NestedScrollView) {
                return parent
            }
            parent = parent.parent
        }

        return null
    }

    /**
     * Lazily provided access to activity repository
     *
     * @return activity repository
     */
    protected fun getActivityRepository(): ActivityRepository =
        activityRepository

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The lazy delegates build each object on first access and then share it across every
     * TransitionFragment instance for the life of the process.
     */
    private companion object {

        @Deprecated("Polyfill for open development, AVOID USING")
        private val profileRepository: CharityRepository by lazy { RepositoryProvider.instance.provideGroupMembersRepository() }

        @Deprecated("Polyfill for open development, AVOID USING")
        private val categoryCache: Storage<List<CustomActivityCategory>> by lazy { RepositoryProvider.instance.provideActivityCategoriesRepository() }

        @Deprecated("Polyfill for open development, AVOID USING")
        private val activityRepository: ActivityRepository by lazy { RepositoryProvider.instance.provideActivityCacheRepository() }
    }
}
