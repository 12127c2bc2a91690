/*
 * Turns incoming push messages into system notifications, as a Pusher FCM MessagingService.
 * onMessageReceived logs the message, parses the JSON under the "data" key into
 * NotificationExtras, then takes one of three paths: image attachment, notification block, or
 * data-only. Every path starts from newNotificationBuilder, which sets the icons, a tap intent
 * chosen by category, the title, the text and the ticker. The image path posts a Runnable to the
 * main looper that starts a Coil load on an IO coroutine. BigPictureTarget then posts the picture
 * notification, or falls back to the data-only one when the load fails.
 */
package com.zenrania.changers.service.notification

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.notification.NotificationCategory
import com.zenrania.changers.domain.model.notification.NotificationExtras
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.view.challenge.ChallengeResultsActivity
import com.zenrania.changers.view.community.CommunityActivity
import com.zenrania.changers.view.community.PostDetailsActivity
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.marketplace.MarketplaceActivity
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.onboarding.ActivityTarget
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.pusher.pushnotifications.fcm.MessagingService
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class PushNotificationService : MessagingService() {

    companion object {
        private const val TAG = "PushNotificationService"
        /**
         * One shared Random supplies both the notification ids and the PendingIntent request
         * codes, so a new notification seldom reuses an earlier id and replaces it.
         */
        private val random: Random = Random
        /**
         * Key in message.data whose value is the JSON string that parseExtras reads.
         */
        private const val DATA_KEY = "data"
        private const val ATTACHMENT_URL_KEY = "attachment_url"
    }

    /**
     * Every field of the message is logged first, before any notification is built.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        ChangersLogger.logMessage(TAG, "MESSAGE: $message")

        ChangersLogger.logMessage(TAG, "FROM: ${message.from}")
        ChangersLogger.logMessage(TAG, "DATA: ${message.data}")
        message.data.entries.forEach {
            val key = it.key
            val value = it.value
            ChangersLogger.logMessage(TAG, "DATA [$key] = $value")
        }

        ChangersLogger.logMessage(TAG, "MESSAGE ID: ${message.messageId}")
        ChangersLogger.logMessage(TAG, "MESSAGE TYPE: ${message.messageType}")
        ChangersLogger.logMessage(TAG, "COLLAPSE KEY: ${message.collapseKey}")
        ChangersLogger.logMessage(TAG, "NOTIFICATION: ${message.notification}")
        ChangersLogger.logMessage(TAG, "ORIGINAL PRIORITY: ${message.originalPriority}")
        ChangersLogger.logMessage(TAG, "PRIORITY: ${message.priority}")
        ChangersLogger.logMessage(TAG, "SENT TIME: ${message.sentTime}")
        ChangersLogger.logMessage(TAG, "TO: ${message.to}")
        ChangersLogger.logMessage(TAG, "TTL: ${message.ttl}")

        ChangersLogger.logMessage(TAG, "TO INTENT: ${message.toIntent()}")

        ChangersLogger.logMessage(TAG, "RAW: ${message.toIntent().getByteArrayExtra("rawData")}")

        // The attachment check comes first, so a message that has both a notification block and an
        // attachment still takes the image path.
        val notificationExtras = parseExtras(message)
        if (notificationExtras.hasAttachment) {
            showImageNotification(message, notificationExtras)
        } else if (message.notification != null) {
            // The title and body come from the notification block.
            showNotificationMessage(message, notificationExtras)
        } else {
            // The title and body come from the "title" and "body" entries of the data map.
            showDataNotification(message, notificationExtras)
        }
    }

    /**
     * A refreshed token is only logged after the base class has handled it.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        ChangersLogger.logMessage(TAG, "Refreshed token")
    }

    private fun showDataNotification(message: RemoteMessage, extras: NotificationExtras) {
        val title = getTitle(message)
        val body = getBody(message)

        val notification = newNotificationBuilder(message, extras)
            .setContentTitle(title)
            .setStyle(createBigTextStyle(message, body))
            .build()

        NotificationManagerCompat.from(this).notify(random.nextInt(), notification)
    }

    private fun getCategory(message: RemoteMessage): String {
        // A missing category becomes an empty string, which createContentIntent sends to the else
        // branch, the splash route.
        return message.data["category"].orEmpty()
    }

    private fun showNotificationMessage(
        message: RemoteMessage,
        extras: NotificationExtras,
    ) {
        // The body is empty when there is no notification block.
        val body = message.notification?.body.orEmpty()

        val notification = newNotificationBuilder(message, extras)
            .setContentTitle(message.notification?.title)
            .setStyle(createBigTextStyle(message, body))
            .build()

        NotificationManagerCompat.from(this).notify(random.nextInt(), notification)
    }

    /**
     * The expanded title always comes from the notification block, so on the data-only path it is
     * null.
     */
    private fun createBigTextStyle(message: RemoteMessage, body: String): NotificationCompat.BigTextStyle {
        return NotificationCompat.BigTextStyle()
            .setBigContentTitle(message.notification?.title)
            .bigText(body)
    }

    private fun showImageNotification(message: RemoteMessage, extras: NotificationExtras) {
        // With no URL in the extras, an empty string is handed to the image request.
        val attachmentUrl = extras.attachmentUrl.orEmpty()
        val title = getTitle(message)
        val body = getBody(message)

        // The task runs on the main thread; only the image load itself moves to an IO coroutine.
        Handler(Looper.getMainLooper()).post(
            ImageNotificationTask(attachmentUrl, message, extras, title, body)
        )
    }

    private fun getTitle(message: RemoteMessage): String {
        return message.data["title"].orEmpty()
    }

    private fun getBody(message: RemoteMessage): String {
        return message.data["body"].orEmpty()
    }

    /**
     * The title set here comes from the data map. showNotificationMessage overrides it with the
     * notification-block title afterwards.
     */
    private fun newNotificationBuilder(message: RemoteMessage, extras: NotificationExtras): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(
            applicationContext,
            "com.zenrania.changers.allianz.notification_channel_info"
        )
            .setSmallIcon(R.drawable.status_icon)
            .setContentIntent(createContentIntent(extras, getCategory(message)))
            .setLargeIcon(loadAppIcon())
            .setContentTitle(getTitle(message))

        val body = getBody(message)
        builder.setContentText(body)
        // The ticker is the first 15 characters of the body. For example, "Your challenge ended"
        // gives "Your challenge ", while "Hi" stays "Hi" because min caps the end at the length.
        builder.setTicker(body.subSequence(0, min(body.length, 15)))
        return builder
    }

    /**
     * The launcher icon is decoded again each time a builder is made.
     */
    private fun loadAppIcon(): Bitmap {
        return BitmapFactory.decodeResource(
            applicationContext.resources,
            R.mipmap.ic_launcher
        )
    }

    /**
     * The category slug selects the screen that a tap on the notification opens.
     */
    private fun createContentIntent(extras: NotificationExtras, category: String?): PendingIntent? {
        val context = App.appContext
        val intent = when (category) {
            NotificationCategory.ADMIN.slug -> CommunityActivity.createIntent(this, false)
            NotificationCategory.RECOGNITION.slug -> CommunityActivity.createIntent(this, true)
            NotificationCategory.CHALLENGE.slug -> ChallengeResultsActivity.createIntent(context)
            NotificationCategory.MARKETPLACE.slug -> MarketplaceActivity.createIntent(context)
            NotificationCategory.TREE.slug -> HomeActivity.newIntent(this, true)
            // COMMUNITY opens the post, with the optional comment id. It falls back to the
            // community screen when there is no postId or newIntent returns null.
            NotificationCategory.COMMUNITY.slug -> extras.postId?.toLong()?.let { id ->
                PostDetailsActivity.newIntent(this, id, false, extras.commentId)
                    ?: CommunityActivity.createIntent(this)
            } ?: CommunityActivity.createIntent(this)
            // DONATION, REFERRAL, ACTIVITY, null and any unmatched slug all end up at the splash
            // route.
            NotificationCategory.DONATION.slug, NotificationCategory.REFERRAL.slug, null -> OnboardingController.findRoute(ActivityTarget.SPLASH.getName()).makeIntent(context)
            NotificationCategory.ACTIVITY.slug -> OnboardingController.findRoute(ActivityTarget.SPLASH.getName()).makeIntent(context)
            else -> OnboardingController.findRoute(ActivityTarget.SPLASH.getName()).makeIntent(context)
        }
        // The parent stack is added so Back from the opened screen returns through its declared
        // parents. A random request code gives each notification its own PendingIntent.
        return TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(random.nextInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * Any Throwable raised while parsing, such as malformed JSON, is caught, and a default
     * NotificationExtras is returned instead.
     */
    private fun parseExtras(message: RemoteMessage): NotificationExtras {
        return try {
            // The underscore policy maps a JSON key like attachment_url to the field
            // attachmentUrl.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            var data = message.data[DATA_KEY]
            // The payload uses a hyphenated key that the underscore naming policy would not match
            data = data?.replace("attachment-url", ATTACHMENT_URL_KEY) ?: ""
            val extras: NotificationExtras = gson.fromJson(data, NotificationExtras::class.java)
            extras
        } catch (e: Throwable) {
            NotificationExtras()
        }
    }

    /**
     * The body becomes the summary line under the picture, and the app icon is used as the large
     * icon in the expanded view.
     */
    private fun createBigPictureStyle(
        title: String,
        body: String,
        loadedAttachment: Bitmap,
    ) = NotificationCompat.BigPictureStyle()
        .setBigContentTitle(title)
        .setSummaryText(body)
        .bigLargeIcon(loadAppIcon())
        .bigPicture(loadedAttachment)

    /**
     * Holds the values taken when the message arrived, because the notification is built later,
     * after the image loads.
     */
    private inner class ImageNotificationTask(
        private val url: String,
        private val message: RemoteMessage,
        private val extras: NotificationExtras,
        private val title: String,
        private val body: String
    ) : Runnable {

        override fun run() {
            val context = applicationContext
            // Turning hardware bitmaps off asks Coil for a software bitmap, which onSuccess then
            // hands to the notification as a Bitmap.
            val request = ImageRequest.Builder(context)
                .data(url)
                .allowHardware(false)
                .target(BigPictureTarget())
                .build()
            // Each task creates its own scope; execute delivers the result to the request's
            // target.
            CoroutineScope(Dispatchers.IO).launch {
                val imageLoader = Coil.imageLoader(context)
                imageLoader.execute(request)
            }
        }

        // The picture notification is posted from onSuccess; on a failed load onError posts the
        // text-only notification instead.
        inner class BigPictureTarget : Target {
            override fun onSuccess(result: Drawable) {
                // The drawable is unwrapped to its Bitmap for the big-picture style.
                val loadedAttachment = (result as BitmapDrawable).bitmap

                val notification = newNotificationBuilder(message, extras)
                    .setSmallIcon(R.drawable.status_icon)
                    .setStyle(createBigPictureStyle(title, body, loadedAttachment))
                    .build()

                NotificationManagerCompat.from(this@PushNotificationService).notify(random.nextInt(), notification)
            }

            /**
             * No placeholder is shown while loading.
             */
            override fun onStart(placeholder: Drawable?) = Unit

            override fun onError(error: Drawable?) {
                // The fallback rebuilds the title and body from the data map, not from the values
                // the task captured.
                showDataNotification(message, extras)
            }

        }
    }
}
