/*
 * Null-safe predicates on a TransactionType: every one returns false for null, and otherwise
 * compares with one or two constants or, for isInSupportedTypes, looks for the type in the sorted
 * activities array.
 */
package com.zenrania.changers.domain.model.tracking

fun TransactionType?.isCustomActivity(): Boolean = this != null && this == TransactionType.CUSTOM_ACTIVITY

fun TransactionType?.isActivityCarOrAirplane(): Boolean =
    this != null && (this == TransactionType.ACTIVITY_CAR || this == TransactionType.ACTIVITY_AIRPLANE)

fun TransactionType?.isKudos(): Boolean = this != null && this == TransactionType.KUDOS

fun TransactionType?.isLotteryPurchased(): Boolean = this != null && this == TransactionType.LOTTERY_PURCHASED

/**
 * Membership is tested against the companion's sorted activities array (the supported types) on each call.
 */
fun TransactionType?.isInSupportedTypes(): Boolean =
    this != null && TransactionType.getSortedActivities().contains(this)

fun TransactionType?.isUserReferral(): Boolean = this != null && this == TransactionType.USER_REFERRAL

/**
 * This is not the exact opposite of isActivityCarOrAirplane: null gives false from both. KUDOS
 * gives true, and ACTIVITY_CAR gives false.
 */
fun TransactionType?.isNotActivityCarOrAirplane(): Boolean = this != null && !isActivityCarOrAirplane()

fun TransactionType?.isTreePlanted(): Boolean = this != null && this == TransactionType.TREE_PLANTED

fun TransactionType?.isVoucherPurchased(): Boolean = this != null && this == TransactionType.VOUCHER_PURCHASED
