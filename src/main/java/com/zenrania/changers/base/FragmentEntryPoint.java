/*
 * Lets a generated Hilt component inject a TransitionFragment; HiltChallengeFragment casts its
 * component to this type to inject itself.
 */
package com.zenrania.changers.base;

public interface FragmentEntryPoint {
    void inject(TransitionFragment transitionFragment);
}
