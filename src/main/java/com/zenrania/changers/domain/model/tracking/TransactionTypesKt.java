package com.zenrania.changers.domain.model.tracking;

import kotlin.collections.ArraysKt;

/**
 * Null-tolerant checks on TransactionType; every check returns false for null.
 */
public final class TransactionTypesKt {

    public static final boolean isCustomActivity(TransactionType type) {
        return type != null && type == TransactionType.CUSTOM_ACTIVITY;
    }

    public static final boolean isActivityCarOrAirplane(TransactionType type) {
        return type != null && (type == TransactionType.ACTIVITY_CAR || type == TransactionType.ACTIVITY_AIRPLANE);
    }

    public static final boolean isKudos(TransactionType type) {
        return type != null && type == TransactionType.KUDOS;
    }

    public static final boolean isLotteryPurchased(TransactionType type) {
        return type != null && type == TransactionType.LOTTERY_PURCHASED;
    }

    /**
     * Membership is tested against the companion's supported types array on each call.
     */
    public static final boolean isInSupportedTypes(TransactionType type) {
        return type != null && ArraysKt.contains(TransactionType.Companion.getSupportedTypes(), type);
    }

    public static final boolean isUserReferral(TransactionType type) {
        return type != null && type == TransactionType.USER_REFERRAL;
    }

    /**
     * Not the plain negation of isActivityCarOrAirplane: null gives false here too.
     */
    public static final boolean isNotActivityCarOrAirplane(TransactionType type) {
        return type != null && !isActivityCarOrAirplane(type);
    }

    public static final boolean isTreePlanted(TransactionType type) {
        return type != null && type == TransactionType.TREE_PLANTED;
    }

    public static final boolean isVoucherPurchased(TransactionType type) {
        return type != null && type == TransactionType.VOUCHER_PURCHASED;
    }
}
