package com.zenrania.changers.domain.model.tracking

/**
 * Codes are not contiguous, so look types up by code, never by ordinal.
 */
enum class TransactionType(val code: Int) {
    ACTIVITY_CYCLING(2),
    ACTIVITY_PUBLIC_TRANSPORT(3),
    ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT(4),
    ACTIVITY_AIRPLANE(5),
    ACTIVITY_CAR(6),
    ACTIVITY_WALKING(10),
    ACTIVITY_RUNNING(15),
    CUSTOM_ACTIVITY(25),
    VOUCHER_PURCHASED(30),
    TREE_PLANTED(35),
    LOTTERY_PURCHASED(40),
    USER_REFERRAL(45),
    KUDOS(50);

    companion object {
        fun getTransportModes() = arrayOf(
                ACTIVITY_AIRPLANE,
                ACTIVITY_CAR,
                ACTIVITY_PUBLIC_TRANSPORT,
                ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
                ACTIVITY_CYCLING,
                ACTIVITY_WALKING
        )

        /**
         * A null or unknown code returns null. This is a linear scan over all values.
         */
        fun fromCode(integer: Int?): TransactionType? =
                values().find { type: TransactionType -> type.code == integer}

        fun getSortedActivities() = arrayOf(
                ACTIVITY_WALKING,
                ACTIVITY_RUNNING,
                ACTIVITY_CYCLING,
                ACTIVITY_PUBLIC_TRANSPORT,
                ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
                ACTIVITY_CAR,
                ACTIVITY_AIRPLANE
        )
        /**
         * Each helper builds a new collection on every call.
         */
        fun getEcoActivities() = listOf(
                ACTIVITY_CYCLING,
                ACTIVITY_PUBLIC_TRANSPORT,
                ACTIVITY_CAR,
                ACTIVITY_AIRPLANE
        )
        fun getMotorisedActivities() = listOf(
                ACTIVITY_PUBLIC_TRANSPORT,
                ACTIVITY_CAR,
                ACTIVITY_AIRPLANE
        )


        /**
         * Unlike getTransportModes, this list leaves out long-distance public transport.
         */
        fun getAllTravelActivities() = arrayOf(
            ACTIVITY_AIRPLANE,
            ACTIVITY_CAR,
            ACTIVITY_PUBLIC_TRANSPORT,
            ACTIVITY_CYCLING,
            ACTIVITY_WALKING
        )

        /** Every type, in declaration order. */
        fun all() = values().toList()

        /** The types a tracking source is chosen for, one source each (see TransactionSourceMap). */
        fun trackableTypes() = getAllTravelActivities().toList()

        /** The types SolvaRen tracks when it is enabled with cycling (EnableSolvaRen includeCycling). */
        fun solvaRenTypes() = getEcoActivities()

        /** The types of the savings and emissions chart. */
        fun aggregatedTypes() = getTransportModes().toList()

        /** The types the statistics rows show; each gets a summary entry even when empty. */
        fun summaryTypes() = getSortedActivities().toList()

        // journeys: the types the tracking screen records by GPS (walking, cycling, public transport).
        fun manualTypes() = arrayOf(ACTIVITY_WALKING, ACTIVITY_CYCLING, ACTIVITY_PUBLIC_TRANSPORT)
    }

}
