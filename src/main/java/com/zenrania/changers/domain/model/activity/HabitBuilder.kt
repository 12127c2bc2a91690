package com.zenrania.changers.domain.model.activity

import com.zenrania.changers.common.Identifiable

/**
 * The habit set-up of a custom activity: its reminder texts, icons and the reminders of the user
 * and of the organisation. Comes with the activity spec response and is stored by
 * HabitBuilderMapper.
 */
class HabitBuilder(
    override val id: Long,
    val actionId: Long,
    val enabled: Boolean? = null,
    val actionType: String? = null,
    val icon: String? = null,
    val defaultIcon: String? = null,
    val reminders: Reminders? = null,
    val reminderBody: String? = null,
    val reminderTitle: String? = null
) : Identifiable

/** The reminder set by the user and the one set by the organisation; either may be missing. */
class Reminders(
    val user: ReminderSettings? = null,
    val organisation: ReminderSettings? = null
)

/** When a habit reminder fires: the weekdays it is on for and the time of day. */
class ReminderSettings(
    val id: Long? = null,
    val habitId: Long? = null,
    val sunday: Boolean? = null,
    val monday: Boolean? = null,
    val tuesday: Boolean? = null,
    val wednesday: Boolean? = null,
    val thursday: Boolean? = null,
    val friday: Boolean? = null,
    val saturday: Boolean? = null,
    val time: String? = null,
    val enabled: Boolean? = null,
    val completed: Boolean? = null,
    val icon: String? = null
)
