/*
 * Converts HabitBuilder domain objects to and from Couchbase Lite documents for the generic
 * CouchbaseEntityStore base class, which calls setEntity to fill a MutableDocument and toEntity to
 * rebuild the object. Plain fields sit at the top level of the document. Reminders are stored as a
 * nested dictionary that holds up to two further dictionaries, one for user settings and one for
 * organisation settings. The private read helpers walk down that nesting on load, and the write
 * helpers build it afresh on save. Both sides must agree on the string keys kept in the companion
 * object.
 */
package com.zenrania.changers.data.couchbase.customactivity

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.activity.HabitBuilder
import com.zenrania.changers.domain.model.activity.ReminderSettings
import com.zenrania.changers.domain.model.activity.Reminders
import com.couchbase.lite.Database
import com.couchbase.lite.Dictionary
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument

class HabitBuilderMapper(database: Database): CouchbaseEntityStore<HabitBuilder>(database) {

    /**
     * Reported to the base store as the entity type through getEntityType.
     */
    private val tableName = "HabitBuilder"

    /**
     * Returns null when the key is absent or when its value is not a dictionary. Otherwise each
     * setting field is read on its own through getOptional with the matching typed getter, the
     * same way toEntity reads its optional fields.
     */
    private fun readReminderSettings(dictionary: Dictionary, key: String): ReminderSettings? =
        if (dictionary.contains(key)) {
            dictionary.getDictionary(key)?.let { reminderSettings ->
                ReminderSettings(
                    id = reminderSettings.getOptional(REMINDER_SETTINGS_ID) { reminderSettings.getLong(it) },
                    habitId = reminderSettings.getOptional(REMINDER_SETTINGS_HABIT_ID) { reminderSettings.getLong(it) },
                    sunday = reminderSettings.getOptional(REMINDER_SETTINGS_SUN) { reminderSettings.getBoolean(it) },
                    monday = reminderSettings.getOptional(REMINDER_SETTINGS_MON) { reminderSettings.getBoolean(it) },
                    tuesday = reminderSettings.getOptional(REMINDER_SETTINGS_TUE) { reminderSettings.getBoolean(it) },
                    wednesday = reminderSettings.getOptional(REMINDER_SETTINGS_WED) { reminderSettings.getBoolean(it) },
                    thursday = reminderSettings.getOptional(REMINDER_SETTINGS_THU) { reminderSettings.getBoolean(it) },
                    friday = reminderSettings.getOptional(REMINDER_SETTINGS_FRI) { reminderSettings.getBoolean(it) },
                    saturday = reminderSettings.getOptional(REMINDER_SETTINGS_SAT) { reminderSettings.getBoolean(it) },
                    time = reminderSettings.getOptional(REMINDER_SETTINGS_TIME) { reminderSettings.getString(it) },
                    enabled = reminderSettings.getOptional(REMINDER_SETTINGS_ENABLED) { reminderSettings.getBoolean(it) },
                    completed = reminderSettings.getOptional(REMINDER_SETTINGS_COMPLETED) { reminderSettings.getBoolean(it) },
                    icon = reminderSettings.getOptional(REMINDER_SETTINGS_ICON) { reminderSettings.getString(it) }
                )
            }
        } else {
            null
        }

    /**
     * Reads the nested reminders dictionary. If that dictionary exists, a Reminders is returned
     * even when neither the user entry nor the organisation entry is present. So an empty stored
     * dictionary reads back as Reminders with both parts null, not as null.
     */
    private fun readReminders(document: Document, key: String): Reminders? =
        if (document.contains(key)) {
            document.getDictionary(key)?.let { habitBuilderReminders ->
                val user = readReminderSettings(habitBuilderReminders, REMINDERS_USER)
                val organisation = readReminderSettings(habitBuilderReminders, REMINDERS_ORGANISATION)

                Reminders(
                    organisation = organisation,
                    user = user
                )
            }
        } else {
            null
        }

    /**
     * Builds a fresh dictionary and stores it under key, replacing any earlier value. Null fields
     * are skipped rather than removed, which works because the new dictionary starts empty. A
     * field set to false is written, while a null field is simply absent.
     */
    private fun writeReminderSettings(dictionary: MutableDictionary, key: String, reminderSettings: ReminderSettings) =
        dictionary.setDictionary(
            key,
            MutableDictionary().also { habitBuilderReminders ->
                reminderSettings.id?.let { id -> habitBuilderReminders.setLong(REMINDER_SETTINGS_ID, id) }
                reminderSettings.habitId?.let { habitId -> habitBuilderReminders.setLong(REMINDER_SETTINGS_HABIT_ID, habitId) }
                reminderSettings.sunday?.let { sunday -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_SUN, sunday) }
                reminderSettings.monday?.let { monday -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_MON, monday) }
                reminderSettings.tuesday?.let { tuesday -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_TUE, tuesday) }
                reminderSettings.wednesday?.let { wednesday -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_WED, wednesday) }
                reminderSettings.thursday?.let { thursday -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_THU, thursday) }
                reminderSettings.friday?.let { friday -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_FRI, friday) }
                reminderSettings.saturday?.let { saturday -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_SAT, saturday) }
                reminderSettings.time?.let { time -> habitBuilderReminders.setString(REMINDER_SETTINGS_TIME, time) }
                reminderSettings.enabled?.let { enabled -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_ENABLED, enabled) }
                reminderSettings.completed?.let { completed -> habitBuilderReminders.setBoolean(REMINDER_SETTINGS_COMPLETED, completed) }
                reminderSettings.icon?.let { icon -> habitBuilderReminders.setString(REMINDER_SETTINGS_ICON, icon) }
            }
        )

    /**
     * Replaces the whole reminders entry with a new dictionary, so a user or organisation part
     * that was stored before but is now null disappears. For example, writing
     * Reminders(organisation = null, user = settings) leaves only the REMINDER_USER entry inside
     * REMINDER. Returns the document from setDictionary, so setEntity's elvis branch sees a
     * non-null value.
     */
    private fun writeReminders(document: MutableDocument, key: String, reminders: Reminders): MutableDocument =
        document.setDictionary(
            key,
            MutableDictionary().also { habitBuilderReminders ->
                reminders.user?.let { reminderSettings ->
                    writeReminderSettings(
                        dictionary = habitBuilderReminders,
                        key = REMINDERS_USER,
                        reminderSettings = reminderSettings
                    )
                }

                reminders.organisation?.let { reminderSettings ->
                    writeReminderSettings(
                        dictionary = habitBuilderReminders,
                        key = REMINDERS_ORGANISATION,
                        reminderSettings = reminderSettings
                    )
                }
            }
        )

    /**
     * Fills the given document in place and returns it. ID and ACTION_ID are always written. Each
     * nullable field is either set or removed, so a document reused from an earlier save keeps no
     * stale value for a field that is now null.
     */
    override fun MutableDocument.setEntity(entity: HabitBuilder): MutableDocument =
        also {
            it.setLong(ID, entity.id)
            it.setLong(ACTION_ID, entity.actionId)

            // The let block yields the non-null document returned by the setter, so the remove on
            // the right of the elvis runs only when enabled itself is null.
            entity.enabled?.let { enabled ->
                it.setBoolean(ENABLED, enabled)
            } ?: it.remove(ENABLED)

            entity.actionType?.let { actionType ->
                it.setString(ACTION_TYPE, actionType)
            } ?: it.remove(ACTION_TYPE)

            entity.icon?.let { icon ->
                it.setString(ICON, icon)
            } ?: it.remove(ICON)

            entity.defaultIcon?.let { defaultIcon ->
                it.setString(DEFAULT_ICON, defaultIcon)
            } ?: it.remove(DEFAULT_ICON)

            // Null reminders remove the whole nested entry instead of writing an empty dictionary.
            // On reading back, this keeps null distinct from Reminders with both parts null.
            entity.reminders?.let { reminders -> writeReminders(it, REMINDER, reminders) }
                ?: it.remove(REMINDER)

            entity.reminderBody?.let { reminderBody ->
                it.setString(REMINDER_BODY, reminderBody)
            } ?: it.remove(REMINDER_BODY)

            entity.reminderTitle?.let { reminderTitle ->
                it.setString(REMINDER_TITLE, reminderTitle)
            } ?: it.remove(REMINDER_TITLE)
        }

    /**
     * ID and ACTION_ID are read with getLong, which in Couchbase Lite returns 0 when the key is
     * missing or not a number. A document lacking them therefore still maps to a HabitBuilder with
     * zero ids. Every other field mirrors a set-or-remove pair in setEntity.
     */
    override fun Document.toEntity(): HabitBuilder =
        HabitBuilder(
            id = this.getLong(ID),
            enabled = this.getOptional(ENABLED) { this.getBoolean(it) },
            actionType = this.getOptional(ACTION_TYPE) { this.getString(it) },
            icon = this.getOptional(ICON) { this.getString(it) },
            actionId = this.getLong(ACTION_ID),
            defaultIcon = this.getOptional(DEFAULT_ICON) { this.getString(it) },
            reminders = readReminders(document = this, key = REMINDER),
            reminderBody = this.getOptional(REMINDER_BODY) { this.getString(it) },
            reminderTitle = this.getOptional(REMINDER_TITLE) { this.getString(it) }
        )

    override fun getEntityType(): String = tableName

    /**
     * These strings are the stored field names. If one is renamed, values in documents already
     * saved under the old name are no longer found. REMINDERS_USER and REMINDERS_ORGANISATION
     * store REMINDER_USER and REMINDER_ORGANISATION, not their constant names.
     */
    companion object {
        private const val ID = "ID"
        private const val ENABLED = "ENABLED"
        private const val ACTION_TYPE = "ACTION_TYPE"
        private const val ICON = "ICON"
        private const val ACTION_ID = "ACTION_ID"
        private const val DEFAULT_ICON = "DEFAULT_ICON"
        private const val REMINDER = "REMINDER"
        private const val REMINDER_BODY = "REMINDER_BODY"
        private const val REMINDER_TITLE = "REMINDER_TITLE"
        private const val REMINDERS_USER = "REMINDER_USER"
        private const val REMINDERS_ORGANISATION = "REMINDER_ORGANISATION"
        private const val REMINDER_SETTINGS_ID = "REMINDER_SETTINGS_ID"
        private const val REMINDER_SETTINGS_HABIT_ID = "REMINDER_SETTINGS_HABIT_ID"
        private const val REMINDER_SETTINGS_SUN = "REMINDER_SETTINGS_SUN"
        private const val REMINDER_SETTINGS_MON = "REMINDER_SETTINGS_MON"
        private const val REMINDER_SETTINGS_TUE = "REMINDER_SETTINGS_TUE"
        private const val REMINDER_SETTINGS_WED = "REMINDER_SETTINGS_WED"
        private const val REMINDER_SETTINGS_THU = "REMINDER_SETTINGS_THU"
        private const val REMINDER_SETTINGS_FRI = "REMINDER_SETTINGS_FRI"
        private const val REMINDER_SETTINGS_SAT = "REMINDER_SETTINGS_SAT"
        private const val REMINDER_SETTINGS_TIME = "REMINDER_SETTINGS_TIME"
        private const val REMINDER_SETTINGS_ENABLED = "REMINDER_SETTINGS_ENABLED"
        private const val REMINDER_SETTINGS_COMPLETED = "REMINDER_SETTINGS_COMPLETED"
        private const val REMINDER_SETTINGS_ICON = "REMINDER_SETTINGS_ICON"
    }
}
