/*
 * Receives an InviteFriendsFragment to inject; ChallengeFragmentBase calls it.
 */
package com.zenrania.changers.challenge.fragment;

public interface ChallengeFragmentInjector {

    void injectChallengeFragment(InviteFriendsFragment inviteFriendsFragment);
}
