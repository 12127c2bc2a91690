/*
 * Binds notifications into list rows. A row shows a title and body parsed as HTML, a category icon
 * or a community avatar, an optional large image, an elapsed-time label, an action arrow, and a
 * highlight background for unseen or unread actionable items. onBindViewHolder passes each
 * Notification and the shared click listener to the holder's bind, which resets every view it
 * touches before filling it. When a row leaves the screen, onViewRecycled calls recycle to blank
 * its texts, icon, avatar, background, arrow and click handler. The Translator is used only to
 * format elapsed times.
 */
package com.zenrania.changers.view.community

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import coil.load
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.notification.Notification
import com.zenrania.changers.domain.model.notification.NotificationCategory
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import org.joda.time.DateTime
import org.joda.time.Period

class NotificationAdapter (
    private val translation: Translator
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /**
     * Plain property; assigning it does not notify the adapter.
     */
    var items: List<Notification> = emptyList()

    fun interface OnNotificationClickListener {
        fun onNotificationClick(notification: Notification)
    }

    var listener: OnNotificationClickListener? = null

    override fun onBindViewHolder(viewHolder: NotificationViewHolder, position: Int) {
        // getOrNull means an out-of-range position leaves the row unchanged instead of throwing.
        items.getOrNull(position) ?.let { notification ->
            viewHolder.bind(notification, listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return LayoutInflater.from(parent.context).inflate(
            R.layout.item_notificationlist,
            parent, false).let { NotificationViewHolder(it) }
    }

    override fun onViewRecycled(holder: NotificationViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.item_notificationlist_title)
        private val bodyView: TextView = itemView.findViewById(R.id.item_notificationlist_body)
        private val dateView: TextView = itemView.findViewById(R.id.item_notificationlist_date)
        private val avatarView: AvatarView = itemView.findViewById(R.id.item_notificationlist_avatar)
        private val iconView: ImageView = itemView.findViewById(R.id.item_notificationlist_icon)
        private val imageView: ImageView = itemView.findViewById(R.id.item_notificationlist_image)
        private val arrowButton: ImageButton = itemView.findViewById(R.id.item_notificationlist_arrow)


        /**
         * Formats the period with the translated "ago" formatter and keeps only the first
         * non-blank line. A formatter result such as "2 days\n5 hours" yields "2 days", and an
         * all-blank result gives an empty string.
         */
        private fun formatElapsed(
            period: Period
        ): String {
            val formatter = ValueFormatter.agoFormatter(translation)
            val formatted = period.toString(formatter)
            return formatted.split("\n").firstOrNull { it.isNotBlank() } ?: ""
        }

        fun bind(item: Notification, listener: OnNotificationClickListener?) {

            // Community notifications show the sender avatar, with the title as fallback text and
            // icon as the image URL. The icon view is made invisible rather than gone, so the row
            // keeps its layout.
            if (item.category == NotificationCategory.COMMUNITY) {
                iconView.isInvisible = true
                avatarView.visibility = View.VISIBLE
                avatarView.clearImage()
                avatarView.setDrawable(null)
                avatarView.setFallbackText(item.title)
                avatarView.setImageUrl(item.icon)
            } else {
                iconView.visibility = View.VISIBLE
                avatarView.visibility = View.INVISIBLE

                iconView.clear()
                iconView.setImageDrawable(null)

                // Maps the category to a local drawable; a category without a mapping, or a null
                // category, gives null.
                when(item.category) {
                    NotificationCategory.MARKETPLACE -> {
                        R.drawable.ic_notification_lottery
                    }
                    NotificationCategory.ADMIN -> {
                        R.drawable.ic_notification_admin
                    }
                    NotificationCategory.CHALLENGE -> {
                        R.drawable.ic_notification_challenge
                    }
                    NotificationCategory.RECOGNITION -> {
                        R.drawable.ic_notification_recognition
                    }
                    NotificationCategory.REFERRAL -> {
                        R.drawable.ic_notification_friends
                    }
                    NotificationCategory.ACTIVITY -> {
                        R.drawable.ic_notification_dailyweekly
                    }
                    NotificationCategory.DONATION -> {
                        R.drawable.ic_notification_donation
                    }
                    NotificationCategory.TREE -> {
                        R.drawable.ic_notification_trees
                    }
                    else -> {
                        null
                    }
                } ?.let { resId ->
                    iconView.setImageResource(resId)
                } ?: run {
                    iconView.setImageDrawable(null)
                }

                // When an icon URL is present, it is also loaded into the same view through Coil,
                // after the category drawable was set.
                item.icon ?.let { iconUrl ->
                    iconView.load(iconUrl)
                }
            }

            titleView.text = ValueFormatter.parseHtml(item.title ?: "")

            bodyView.text = ValueFormatter.parseHtml(item.body ?: "")

            // Cleared on every bind because recycle does not touch the large image.
            imageView.clear()
            imageView.setImageDrawable(null)

            // large image
            item.image ?.takeIf {
                it.isNotBlank()
            } ?.let { imgUrl ->
                imageView.visibility = View.VISIBLE
                imageView.load(imgUrl)
            } ?: run {
                imageView.isInvisible = true
            }
            // show the time elapsed since the notification date
            try {
                // With no date the text is blanked.
                if (item.date != null) {
                    val now = DateTime.now()
                    // The Joda DateTime constructor parses item.date, and the period is measured
                    // up to now; a date two days ago gives a two-day period for formatElapsed.
                    val period = Period(DateTime(item.date), now)
                    dateView.text = formatElapsed(period)
                } else {
                    dateView.text = ""
                }
            } catch (e: Throwable) {
                // Any parsing or formatting failure falls back to showing the raw date text.
                dateView.text = item.date
            }

            arrowButton.visibility = if (item.hasAction) View.VISIBLE else View.GONE
            // A row is highlighted when it is explicitly unseen, or when it is unread and has an
            // action; null flags do not highlight. For example, seen = null, read = false and no
            // action stays transparent.
            val defBg = if (item.seen == false
                ||
                (item.read == false && item.hasAction)) ViewUtils.getHighlightColor(itemView.context) else Color.TRANSPARENT
            itemView.setBackgroundColor(defBg)

            itemView.setOnClickListener {
                listener?.onNotificationClick(item)
            }
        }

        fun recycle() {
            titleView.text = ""
            bodyView.text = ""
            dateView.text = ""

            itemView.setBackgroundColor(Color.TRANSPARENT)

            iconView.clear()
            iconView.setImageDrawable(null)

            avatarView.clearImage()
            avatarView.setDrawable(null)

            arrowButton.visibility = View.GONE

            itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int = items.size
}
