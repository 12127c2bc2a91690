/*
 * Holds an ordered list of onboarding screens and a set of navigation rules, filled through the
 * mutable Builder. Screens keep insertion order, rules drop equal duplicates, and build copies the
 * screen list.
 */
package com.zenrania.commonclient.onboarding

data class Onboarding private constructor(
    val screens: List<OnboardingScreen>,
    val rules: Set<Rule>
) {
    open class Builder {

        protected open val screens = mutableListOf<OnboardingScreen>()

        protected open val rules = mutableSetOf<Rule>()

        open fun addRule(rule: Rule) {
            rules.add(rule)
        }

        open fun addScreen(screen: OnboardingScreen) {
            screens.add(screen)
        }

        // An unknown tag inserts the screen at the front
        open fun insertScreenAfter(tag: String, screen: OnboardingScreen) {
            val index = screens.indexOfFirst { it.tag == tag }
            // Example: for screens [a, b] and tag "a", index is 0, so the new screen lands at 1,
            // giving [a, new, b].
            screens.add(index + 1, screen)
        }

        open fun build(): Onboarding {
            return Onboarding(screens.toList(), rules)
        }
    }
}
