/*
 * Declares a closed set of eight singleton choices, so a when over Choice can be exhaustive
 * without an else branch.
 */
package de.solvaren.tracker.config

sealed class Choice {
    object ChoiceFirst : Choice()
    object ChoiceSecond : Choice()
    object ChoiceThird : Choice()
    object ChoiceFourth : Choice()
    object ChoiceFifth : Choice()
    object ChoiceSixth : Choice()
    object ChoiceSeventh : Choice()
    object ChoiceEighth : Choice()
}
