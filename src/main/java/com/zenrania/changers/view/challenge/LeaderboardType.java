/*
 * Three constants naming leaderboard kinds, with no fields or methods of their own.
 */
package com.zenrania.changers.view.challenge;

public enum LeaderboardType {
    USER_IN_ORGANISATION,
    USER_IN_TEAM,
    TEAM_IN_TEAM_TYPE
}
