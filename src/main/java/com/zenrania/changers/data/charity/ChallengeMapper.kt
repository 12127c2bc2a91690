/*
 * Converts Challenge domain objects to and from Couchbase Lite documents for a
 * CouchbaseEntityStore, which calls setEntity when writing and toEntity when reading. Writing
 * walks the object tree from the top: first the challenge's own fields, then the organisation and
 * user statistics, then the leaderboards. The leaderboards hold a user ranking and a list of team
 * types, each team type holds a list of teams, and each ranking is made of competitors. Every
 * nullable field is stored only when non-null, so an absent key stands for null, and each read
 * helper checks the same keys its writer used. The key names for every nesting level live in the
 * private companion object.
 */
package com.zenrania.changers.data.charity

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.InChallengeStatistics
import com.zenrania.changers.domain.model.statistics.Leaderboards
import com.zenrania.changers.domain.model.statistics.Ranking
import com.zenrania.changers.domain.model.statistics.TeamStatistics
import com.zenrania.changers.domain.model.statistics.TeamTypeStatistics
import com.couchbase.lite.Database
import com.couchbase.lite.Dictionary
import com.couchbase.lite.Document
import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument

/**
 * The mapping methods are member extensions, so they can only be called from inside this class or
 * its base. The database is only passed on to the base store.
 */
class ChallengeMapper(db: Database) : CouchbaseEntityStore<Challenge>(db) {

    /**
     * This is the entity type string reported through getEntityType. If it changes, documents
     * written under the old value no longer carry the value this store reports.
     */
    private val tableName = "Challenge"

    override fun getEntityType(): String = tableName

    /**
     * Fills the document in place and returns the same instance through apply. A null field leaves
     * its key untouched rather than removing it. So if the document passed in already holds a
     * value for that key, a null entity field keeps the old stored value.
     */
    override fun MutableDocument.setEntity(entity: Challenge): MutableDocument {
        return this.apply {
            entity.id?.let { setLong(ID, it) }
            entity.organisationId?.let { setLong(ORGANISATION_ID, it) }
            entity.stateId?.let { setInt(STATE_ID, it) }
            entity.treePlantingId?.let { setLong(TREE_PLANTING_ID, it) }
            entity.donationId?.let { setLong(DONATION_ID, it) }
            entity.startDate?.let { setString(START_DATE, it) }
            entity.endDate?.let { setString(END_DATE, it) }
            entity.type?.let { setInt(TYPE, it) }
            // Sources and custom categories use the setTransactionTypes and setLongArray helpers.
            // They pair with getTransactionTypes and getLongArray in toEntity, which read the same
            // keys.
            entity.challengeSources?.let { setTransactionTypes(CHALLENGE_SOURCES, it) }
            entity.customActivityCategories?.let { setLongArray(CUSTOM_ACTIVITY_CATEGORIES, it) }
            entity.current?.let { setBoolean(CURRENT, it) }
            // Organisation and user statistics share one layout and one key set. They differ only
            // in the top-level key under which the nested dictionary sits.
            entity.organisation?.let { writeInChallengeStatistics(ORGANISATION, it) }
            entity.user?.let { writeInChallengeStatistics(USER, it) }
            // Leaderboards nest several levels deep: a dictionary holding a user ranking and an
            // array of team types, each of which may hold an array of teams with their own
            // rankings.
            entity.leaderboards?.let { writeLeaderboards(LEADERBOARDS, it) }
            entity.name?.let { setString(NAME, it) }
        }
    }

    /**
     * Rebuilds a Challenge from a stored document. Scalar fields go through getOptional with a
     * bound getter such as this::getLong, and nested structures use the read helpers below, each
     * of which gives null when its key is absent.
     */
    override fun Document.toEntity(): Challenge {
        // Arguments are positional, so their order must match the Challenge constructor, not the
        // order in which setEntity writes fields. For example, NAME is read ninth, right after
        // TYPE, though setEntity writes it last.
        return Challenge(
            getOptional(ID, this::getLong),
            getOptional(ORGANISATION_ID, this::getLong),
            getOptional(STATE_ID, this::getInt),
            getOptional(TREE_PLANTING_ID, this::getLong),
            getOptional(DONATION_ID, this::getLong),
            getOptional(START_DATE, this::getString),
            getOptional(END_DATE, this::getString),
            getOptional(TYPE, this::getInt),
            getOptional(NAME, this::getString),
            getTransactionTypes(CHALLENGE_SOURCES),
            getLongArray(CUSTOM_ACTIVITY_CATEGORIES),
            getOptional(CURRENT, this::getBoolean),
            readInChallengeStatistics(ORGANISATION),
            readInChallengeStatistics(USER),
            readLeaderboards(LEADERBOARDS)
        )
    }

    /**
     * Builds a fresh MutableDictionary for the statistics and stores it under key. It replaces any
     * earlier value for that key as a whole rather than merging into it.
     */
    private fun MutableDocument.writeInChallengeStatistics(key: String, statistics: InChallengeStatistics) {
        // The nested dictionary is always written, even if every field is null. It then reads back
        // as a non-null InChallengeStatistics whose fields are null.
        setDictionary(key, MutableDictionary().apply {
            // CO2 amounts go through setWeight and distance through setDistance. The reader uses
            // getWeight and getDistance on the same keys, so each writer and reader pair must
            // change together.
            statistics.co2Avoided?.let { setWeight(IN_CHALLENGE_STATISTICS_CO2_AVOIDED, it) }
            statistics.co2Emissions?.let { setWeight(IN_CHALLENGE_STATISTICS_CO2_EMISSIONS, it) }
            // Recoin values are plain doubles, stored with setDouble and read back through
            // getOptional with dict::getDouble.
            statistics.recoinsEarned?.let { setDouble(IN_CHALLENGE_STATISTICS_RECOINS_EARNED, it) }
            statistics.recoinsSpent?.let { setDouble(IN_CHALLENGE_STATISTICS_RECOINS_SPENT, it) }
            statistics.meters?.let { setDistance(IN_CHALLENGE_STATISTICS_METERS, it) }
            statistics.summary?.let { setSummaries(IN_CHALLENGE_STATISTICS_SUMMARY, it) }
            statistics.customActivityCategories?.let { setCustomActivityCategories(IN_CHALLENGE_STATISTICS_CUSTOM_ACTIVITY_CATEGORIES, it) }
        })
    }

    /**
     * Recoins are read through getOptional, so a recoins value that was null when written reads
     * back as null. A key that holds something other than a dictionary reads back as null.
     */
    private fun Document.readInChallengeStatistics(key: String): InChallengeStatistics? {
        // Each nested value is read from dict, the nested dictionary, not from the document. Bound
        // references such as dict::getDouble make getOptional consult that same dictionary.
        return if (contains(key)) {
            getDictionary(key)?.let { dict ->
                InChallengeStatistics(
                    dict.getWeight(IN_CHALLENGE_STATISTICS_CO2_AVOIDED),
                    dict.getWeight(IN_CHALLENGE_STATISTICS_CO2_EMISSIONS),
                    dict.getOptional(IN_CHALLENGE_STATISTICS_RECOINS_EARNED, dict::getDouble),
                    dict.getOptional(IN_CHALLENGE_STATISTICS_RECOINS_SPENT, dict::getDouble),
                    dict.getDistance(IN_CHALLENGE_STATISTICS_METERS),
                    dict.getSummaries(IN_CHALLENGE_STATISTICS_SUMMARY),
                    dict.getCustomActivityCategories(IN_CHALLENGE_STATISTICS_CUSTOM_ACTIVITY_CATEGORIES)
                )
            }
        } else {
            null
        }
    }

    /**
     * Like the statistics writer, this always stores a dictionary. So a Leaderboards whose users
     * and teamTypes are both null reads back as Leaderboards(null, null), not as null.
     */
    private fun MutableDocument.writeLeaderboards(key: String, leaderboards: Leaderboards) {
        setDictionary(key, MutableDictionary().apply {
            // Rankings and team-type lists are written with the MutableDictionary helpers, because
            // their parent here is a nested dictionary rather than the document.
            leaderboards.users?.let { writeRanking(LEADERBOARDS_USERS, it) }
            leaderboards.teamTypes?.let { writeTeamTypeStatisticsList(LEADERBOARDS_TEAM_TYPES, it) }
        })
    }

    /**
     * Mirrors writeLeaderboards. It gives null when the key is absent or not a dictionary;
     * otherwise each part is read by its own helper, which gives null for a missing part.
     */
    private fun Document.readLeaderboards(key: String): Leaderboards? {
        return if (contains(key)) {
            getDictionary(key)?.let { dict ->
                Leaderboards(
                    dict.readRanking(LEADERBOARDS_USERS),
                    dict.readTeamTypeStatisticsList(LEADERBOARDS_TEAM_TYPES)
                )
            }
        } else {
            null
        }
    }

    /**
     * Writes one team type into a dictionary created by writeTeamTypeStatisticsList. It takes no
     * key, because the caller appends the dictionary to an array.
     */
    private fun MutableDictionary.writeTeamTypeStatistics(statistics: TeamTypeStatistics) {
        statistics.id?.let { setLong(TEAM_TYPE_ID, it) }
        statistics.name?.let { setString(TEAM_TYPE_NAME, it) }
        // Here users is a count stored as an Int. For a team, users is a whole Ranking dictionary
        // instead.
        statistics.users?.let { setInt(TEAM_TYPE_USERS, it) }
        statistics.co2Avoided?.let { setWeight(TEAM_TYPE_CO2_AVOIDED, it) }
        statistics.co2Emissions?.let { setWeight(TEAM_TYPE_CO2_EMISSIONS, it) }
        statistics.co2Balance?.let { setWeight(TEAM_TYPE_CO2_BALANCE, it) }
        statistics.meters?.let { setDistance(TEAM_TYPE_METERS, it) }
        statistics.recoinsEarned?.let { setDouble(TEAM_TYPE_RECOINS_EARNED, it) }
        statistics.recoinsSpent?.let { setDouble(TEAM_TYPE_RECOINS_SPENT, it) }
        statistics.position?.let { setInt(TEAM_TYPE_POSITION, it) }
        statistics.total?.let { setInt(TEAM_TYPE_TOTAL, it) }
        // Teams nest a further array inside this dictionary, which readTeamStatisticsList reads
        // back under the same key.
        statistics.teams?.let { writeTeamStatisticsList(TEAM_TYPE_TEAMS, it) }
    }

    /**
     * Gives null when the key is absent or does not hold an array. Any array, even an empty one,
     * gives a list, so an empty list written by writeTeamTypeStatisticsList reads back empty
     * rather than null.
     */
    private fun Dictionary.readTeamTypeStatisticsList(key: String): List<TeamTypeStatistics>? {
        return if (contains(key)) {
            getArray(key)?.let { array ->
                mutableListOf<TeamTypeStatistics>().apply {
                    // Items keep their array order. Any element that is not a dictionary is
                    // skipped, so the result can be shorter than the stored array: three elements,
                    // one of which is not a dictionary, give two entries.
                    for (i in 0 until array.count()) {
                        array.getDictionary(i)?.let { dict ->
                            add(
                                TeamTypeStatistics(
                                    dict.getOptional(TEAM_TYPE_ID, dict::getLong),
                                    dict.getOptional(TEAM_TYPE_NAME, dict::getString),
                                    dict.getOptional(TEAM_TYPE_USERS, dict::getInt),
                                    dict.getWeight(TEAM_TYPE_CO2_AVOIDED),
                                    dict.getWeight(TEAM_TYPE_CO2_EMISSIONS),
                                    dict.getWeight(TEAM_TYPE_CO2_BALANCE),
                                    dict.getDistance(TEAM_TYPE_METERS),
                                    dict.getOptional(TEAM_TYPE_RECOINS_EARNED, dict::getDouble),
                                    dict.getOptional(TEAM_TYPE_RECOINS_SPENT, dict::getDouble),
                                    dict.getOptional(TEAM_TYPE_POSITION, dict::getInt),
                                    dict.getOptional(TEAM_TYPE_TOTAL, dict::getInt),
                                    dict.readTeamStatisticsList(TEAM_TYPE_TEAMS)
                                )
                            )
                        }
                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * Each list item becomes its own dictionary, appended to a new array in list order. The array
     * replaces whatever was stored under key.
     */
    private fun MutableDictionary.writeTeamTypeStatisticsList(key: String, list: List<TeamTypeStatistics>) {
        setArray(key, MutableArray().apply {
            for (statistics in list) {
                addDictionary(MutableDictionary().apply { writeTeamTypeStatistics(statistics) })
            }
        })
    }

    /**
     * Teams are written inline, one dictionary per team in list order. The fields written here
     * must stay aligned with readTeamStatisticsList, which passes the same keys positionally to
     * the TeamStatistics constructor.
     */
    private fun MutableDictionary.writeTeamStatisticsList(key: String, list: List<TeamStatistics>) {
        setArray(key, MutableArray().apply {
            for (statistics in list) {
                addDictionary(MutableDictionary().apply {
                    statistics.id?.let { setLong(TEAM_ID, it) }
                    statistics.name?.let { setString(TEAM_NAME, it) }
                    statistics.image?.let { setString(TEAM_IMAGE, it) }
                    // A team's users is a nested Ranking dictionary, not a count.
                    statistics.users?.let { writeRanking(TEAM_USERS, it) }
                    statistics.co2Avoided?.let { setWeight(TEAM_CO2_AVOIDED, it) }
                    statistics.co2Emissions?.let { setWeight(TEAM_CO2_EMISSIONS, it) }
                    statistics.co2Balance?.let { setWeight(TEAM_CO2_BALANCE, it) }
                    statistics.meters?.let { setDistance(TEAM_METERS, it) }
                    statistics.recoinsEarned?.let { setDouble(TEAM_RECOINS_EARNED, it) }
                    statistics.recoinsSpent?.let { setDouble(TEAM_RECOINS_SPENT, it) }
                    statistics.position?.let { setInt(TEAM_POSITION, it) }
                    statistics.total?.let { setInt(TEAM_TOTAL, it) }
                    // The averages use the same distance and weight helpers as the totals but sit
                    // under their own keys.
                    statistics.averageMeters?.let { setDistance(TEAM_AVERAGE_METERS, it) }
                    statistics.averageCo2Balance?.let { setWeight(TEAM_AVERAGE_CO2_BALANCE, it) }
                })
            }
        })
    }

    /**
     * Has the same shape as readTeamTypeStatisticsList: null for an absent or non-array key,
     * non-dictionary elements skipped, order kept. The constructor arguments are positional, so
     * their order must match TeamStatistics, with the two averages last.
     */
    private fun Dictionary.readTeamStatisticsList(key: String): List<TeamStatistics>? {
        return if (contains(key)) {
            getArray(key)?.let { array ->
                mutableListOf<TeamStatistics>().apply {
                    for (i in 0 until array.count()) {
                        array.getDictionary(i)?.let { teamDict ->
                            add(
                                TeamStatistics(
                                    teamDict.getOptional(TEAM_ID, teamDict::getLong),
                                    teamDict.getOptional(TEAM_NAME, teamDict::getString),
                                    teamDict.getOptional(TEAM_IMAGE, teamDict::getString),
                                    teamDict.readRanking(TEAM_USERS),
                                    teamDict.getWeight(TEAM_CO2_AVOIDED),
                                    teamDict.getWeight(TEAM_CO2_EMISSIONS),
                                    teamDict.getWeight(TEAM_CO2_BALANCE),
                                    teamDict.getDistance(TEAM_METERS),
                                    teamDict.getOptional(TEAM_RECOINS_EARNED, teamDict::getDouble),
                                    teamDict.getOptional(TEAM_RECOINS_SPENT, teamDict::getDouble),
                                    teamDict.getOptional(TEAM_POSITION, teamDict::getInt),
                                    teamDict.getOptional(TEAM_TOTAL, teamDict::getInt),
                                    teamDict.getDistance(TEAM_AVERAGE_METERS),
                                    teamDict.getWeight(TEAM_AVERAGE_CO2_BALANCE)
                                )
                            )
                        }
                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * Stores a dictionary holding an optional array of top competitors and an optional single me
     * competitor. Each part is written only when non-null, so a Ranking with both parts null is
     * stored as an empty dictionary.
     */
    private fun MutableDictionary.writeRanking(key: String, ranking: Ranking) {
        setDictionary(key, MutableDictionary().apply {
            // An empty top list still writes an empty array, which reads back as an empty list,
            // not null.
            ranking.top?.let { top ->
                setArray(TOP_USERS_TOP, MutableArray().apply {
                    for (competitor in top) {
                        addDictionary(MutableDictionary().apply { writeCompetitor(competitor) })
                    }
                })
            }
            ranking.me?.let { me ->
                setDictionary(TOP_USERS_ME, MutableDictionary().apply { writeCompetitor(me) })
            }
        })
    }

    /**
     * Reads top and me independently, and either may be null. A stored empty dictionary yields
     * Ranking(null, null), which matches what writeRanking stores for a ranking whose parts are
     * both null.
     */
    private fun Dictionary.readRanking(key: String): Ranking? {
        return if (contains(key)) {
            getDictionary(key)?.let { dict ->
                val me = if (dict.contains(TOP_USERS_ME)) dict.getDictionary(TOP_USERS_ME)?.readCompetitor() else null
                val top = if (dict.contains(TOP_USERS_TOP)) {
                    dict.getArray(TOP_USERS_TOP)?.let { array ->
                        mutableListOf<Competitor>().apply {
                            for (i in 0 until array.count()) {
                                // Array elements that are not dictionaries are dropped, so top can
                                // be shorter than the stored array.
                                array.getDictionary(i)?.let { topDict -> topDict.readCompetitor()?.let { add(it) } }
                            }
                        }
                    }
                } else {
                    null
                }
                // The constructor takes top first, then me.
                Ranking(top, me)
            }
        } else {
            null
        }
    }

    /**
     * Id, position and total are always written, because the competitor holds them as non-null
     * values. Every other field is written only when present.
     */
    private fun MutableDictionary.writeCompetitor(competitor: Competitor) {
        setLong(TOP_USER_STATS_ID, competitor.id)
        competitor.firstname?.let { setString(TOP_USER_STATS_FIRST_NAME, it) }
        competitor.lastname?.let { setString(TOP_USER_STATS_LAST_NAME, it) }
        competitor.image?.let { setString(TOP_USER_STATS_IMAGE, it) }
        competitor.visible?.let { setBoolean(TOP_USER_STATS_VISIBLE, it) }
        competitor.settings?.let { setPrivacySettings(TOP_USER_STATS_SETTINGS, it) }
        competitor.enabled?.let { setBoolean(TOP_USER_STATS_ENABLED, it) }
        competitor.co2Avoided?.let { setWeight(TOP_USER_STATS_CO2_AVOIDED, it) }
        competitor.co2Emissions?.let { setWeight(TOP_USER_STATS_CO2_EMISSIONS, it) }
        competitor.co2Balance?.let { setWeight(TOP_USER_STATS_CO2_BALANCE, it) }
        competitor.meters?.let { setDistance(TOP_USER_STATS_METERS, it) }
        competitor.recoinsEarned?.let { setDouble(TOP_USER_STATS_RECOINS_EARNED, it) }
        competitor.recoinsSpent?.let { setDouble(TOP_USER_STATS_RECOINS_SPENT, it) }
        setInt(TOP_USER_STATS_POSITION, competitor.position)
        setInt(TOP_USER_STATS_TOTAL, competitor.total)
    }

    /**
     * Id, position and total use the plain Couchbase Lite getters, which return 0 for a missing or
     * non-numeric key. So a competitor dictionary without TOP_USER_STATS_POSITION reads back with
     * position 0 rather than failing.
     */
    private fun Dictionary.readCompetitor(): Competitor {
        return Competitor(
            getLong(TOP_USER_STATS_ID),
            getOptional(TOP_USER_STATS_FIRST_NAME, this::getString),
            getOptional(TOP_USER_STATS_LAST_NAME, this::getString),
            getOptional(TOP_USER_STATS_IMAGE, this::getString),
            getOptional(TOP_USER_STATS_VISIBLE, this::getBoolean),
            getPrivacySettings(TOP_USER_STATS_SETTINGS),
            getOptional(TOP_USER_STATS_ENABLED, this::getBoolean),
            getWeight(TOP_USER_STATS_CO2_AVOIDED),
            getWeight(TOP_USER_STATS_CO2_EMISSIONS),
            getWeight(TOP_USER_STATS_CO2_BALANCE),
            getDistance(TOP_USER_STATS_METERS),
            getOptional(TOP_USER_STATS_RECOINS_EARNED, this::getDouble),
            getOptional(TOP_USER_STATS_RECOINS_SPENT, this::getDouble),
            getInt(TOP_USER_STATS_POSITION),
            getInt(TOP_USER_STATS_TOTAL)
        )
    }

    /**
     * These strings are the key names the documents hold. Each nesting level has its own prefix,
     * so CO2 avoided uses a distinct key in the statistics, team type, team and competitor
     * dictionaries. Changing a value makes fields stored under the old name read as absent.
     */
    private companion object {
        // Document and dictionary keys
        private const val ID = "ID"
        private const val ORGANISATION_ID = "ORGANISATION_ID"
        private const val STATE_ID = "STATE_ID"
        private const val TREE_PLANTING_ID = "TREE_PLANTING_ID"
        private const val DONATION_ID = "DONATION_ID"
        private const val START_DATE = "START_DATE"
        private const val END_DATE = "END_DATE"
        private const val TYPE = "TYPE"
        private const val CHALLENGE_SOURCES = "CHALLENGE_SOURCES"
        private const val CUSTOM_ACTIVITY_CATEGORIES = "CUSTOM_ACTIVITY_CATEGORIES"
        private const val CURRENT = "CURRENT"
        private const val ORGANISATION = "ORGANISATION"
        private const val USER = "USER"
        private const val LEADERBOARDS = "LEADERBOARDS"
        private const val NAME = "NAME"

        /**
         * Keys inside the dictionary written by writeInChallengeStatistics, used for both the
         * organisation and the user statistics.
         */
        private const val IN_CHALLENGE_STATISTICS_CO2_AVOIDED = "IN_CHALLENGE_STATISTICS_CO2_AVOIDED"
        private const val IN_CHALLENGE_STATISTICS_CO2_EMISSIONS = "IN_CHALLENGE_STATISTICS_CO2_EMISSIONS"
        private const val IN_CHALLENGE_STATISTICS_RECOINS_EARNED = "IN_CHALLENGE_STATISTICS_RECOINS_EARNED"
        private const val IN_CHALLENGE_STATISTICS_RECOINS_SPENT = "IN_CHALLENGE_STATISTICS_RECOINS_SPENT"
        private const val IN_CHALLENGE_STATISTICS_METERS = "IN_CHALLENGE_STATISTICS_METERS"
        private const val IN_CHALLENGE_STATISTICS_SUMMARY = "IN_CHALLENGE_STATISTICS_SUMMARY"
        private const val IN_CHALLENGE_STATISTICS_CUSTOM_ACTIVITY_CATEGORIES = "IN_CHALLENGE_STATISTICS_CUSTOM_ACTIVITY_CATEGORIES"

        /**
         * Keys inside the leaderboards dictionary.
         */
        private const val LEADERBOARDS_USERS = "LEADERBOARDS_USERS"
        private const val LEADERBOARDS_TEAM_TYPES = "LEADERBOARDS_TEAM_TYPES"

        /**
         * Keys inside each team-type dictionary of the LEADERBOARDS_TEAM_TYPES array.
         */
        private const val TEAM_TYPE_ID = "TEAM_TYPE_ID"
        private const val TEAM_TYPE_NAME = "TEAM_TYPE_NAME"
        private const val TEAM_TYPE_USERS = "TEAM_TYPE_USERS"
        private const val TEAM_TYPE_CO2_AVOIDED = "TEAM_TYPE_CO2_AVOIDED"
        private const val TEAM_TYPE_CO2_EMISSIONS = "TEAM_TYPE_CO2_EMISSIONS"
        private const val TEAM_TYPE_CO2_BALANCE = "TEAM_TYPE_CO2_BALANCE"
        private const val TEAM_TYPE_METERS = "TEAM_TYPE_METERS"
        private const val TEAM_TYPE_RECOINS_EARNED = "TEAM_TYPE_RECOINS_EARNED"
        private const val TEAM_TYPE_RECOINS_SPENT = "TEAM_TYPE_RECOINS_SPENT"
        private const val TEAM_TYPE_POSITION = "TEAM_TYPE_POSITION"
        private const val TEAM_TYPE_TOTAL = "TEAM_TYPE_TOTAL"
        private const val TEAM_TYPE_TEAMS = "TEAM_TYPE_TEAMS"

        /**
         * Keys inside each team dictionary of a team type's TEAM_TYPE_TEAMS array.
         */
        private const val TEAM_ID = "TEAM_ID"
        private const val TEAM_NAME = "TEAM_NAME"
        private const val TEAM_IMAGE = "TEAM_IMAGE"
        private const val TEAM_USERS = "TEAM_USERS"
        private const val TEAM_CO2_AVOIDED = "TEAM_CO2_AVOIDED"
        private const val TEAM_CO2_EMISSIONS = "TEAM_CO2_EMISSIONS"
        private const val TEAM_CO2_BALANCE = "TEAM_CO2_BALANCE"
        private const val TEAM_METERS = "TEAM_METERS"
        private const val TEAM_RECOINS_EARNED = "TEAM_RECOINS_EARNED"
        private const val TEAM_RECOINS_SPENT = "TEAM_RECOINS_SPENT"
        private const val TEAM_POSITION = "TEAM_POSITION"
        private const val TEAM_TOTAL = "TEAM_TOTAL"
        private const val TEAM_AVERAGE_METERS = "TEAM_AVERAGE_METERS"
        private const val TEAM_AVERAGE_CO2_BALANCE = "TEAM_AVERAGE_CO2_BALANCE"

        /**
         * Keys of a ranking dictionary, used both for the leaderboard users and for each team's
         * users.
         */
        private const val TOP_USERS_ME = "TOP_USERS_ME"
        private const val TOP_USERS_TOP = "TOP_USERS_TOP"

        /**
         * Keys of a single competitor dictionary, which is either an element of the top array or
         * the me entry.
         */
        private const val TOP_USER_STATS_ID = "TOP_USER_STATS_ID"
        private const val TOP_USER_STATS_FIRST_NAME = "TOP_USER_STATS_FIRST_NAME"
        private const val TOP_USER_STATS_LAST_NAME = "TOP_USER_STATS_LAST_NAME"
        private const val TOP_USER_STATS_IMAGE = "TOP_USER_STATS_IMAGE"
        private const val TOP_USER_STATS_VISIBLE = "TOP_USER_STATS_VISIBLE"
        private const val TOP_USER_STATS_SETTINGS = "TOP_USER_STATS_SETTINGS"
        private const val TOP_USER_STATS_ENABLED = "TOP_USER_STATS_ENABLED"
        private const val TOP_USER_STATS_CO2_AVOIDED = "TOP_USER_STATS_CO2_AVOIDED"
        private const val TOP_USER_STATS_CO2_EMISSIONS = "TOP_USER_STATS_CO2_EMISSIONS"
        private const val TOP_USER_STATS_CO2_BALANCE = "TOP_USER_STATS_CO2_BALANCE"
        private const val TOP_USER_STATS_METERS = "TOP_USER_STATS_METERS"
        private const val TOP_USER_STATS_RECOINS_EARNED = "TOP_USER_STATS_RECOINS_EARNED"
        private const val TOP_USER_STATS_RECOINS_SPENT = "TOP_USER_STATS_RECOINS_SPENT"
        private const val TOP_USER_STATS_POSITION = "TOP_USER_STATS_POSITION"
        private const val TOP_USER_STATS_TOTAL = "TOP_USER_STATS_TOTAL"
    }
}
