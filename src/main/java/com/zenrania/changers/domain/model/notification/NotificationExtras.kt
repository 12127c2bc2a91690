/*
 * Carries optional extra IDs, links and counts attached to a notification.
 */
package com.zenrania.changers.domain.model.notification

data class NotificationExtras(
    val attachmentUrl: String? = null,
    val challengeId: Long? = null,
    val donationId: Long? = null,
    val icon: String? = null,
    val id: Long? = null,
    val link: String? = null,
    val lotteryId: Long? = null,
    val treePlantingId: Long? = null,
    val referrals: Int? = null,

    // For Community Notifications
    val postId: Long? = null,
    val commentId: Long? = null,

    // For Rewards
    val rewardQuantity: Int? = null,
) {
    /**
     * A null, empty or whitespace-only URL means no attachment; "a.png" counts as one.
     */
    val hasAttachment get() = attachmentUrl.isNullOrBlank().not()
}
