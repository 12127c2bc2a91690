/*
 * Holds shared view helpers. They map activity slugs to title strings, check connectivity and
 * email format, and tag Crashlytics reports with the signed-in profile. They also build
 * severity-coloured snackbars that render HTML and move below the toolbar on screens with bottom
 * navigation. Apart from the Crashlytics singleton, the helpers keep no state.
 */
package com.zenrania.changers.view.shared

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Constants
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.messages.LogLevel
import com.zenrania.commonclient.messages.Message
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** The shared view helpers, called as ViewUtils2.isValidEmail(...) and so on. */
object ViewUtils2 {

@StringRes
fun slugToTitleRes(slug: String): Int {
	  // Matching is exact and case-sensitive. Any unknown slug, such as "Sport", falls back to
	  // R.string.empty.
	  return when (slug) {
			"safety" -> R.string.work_safety
			"my_world" -> R.string.custom_activity_c
			"nutrition" -> R.string.manual_entry_list_nutrition
			"sport" -> R.string.manual_entry_list_sport
			"conscious_living" -> R.string.manual_entry_list_sustainability
			"medical" -> R.string.manual_entry_list_prevention
			"my_body" -> R.string.custom_activity_a
			"my_food" -> R.string.custom_activity_b
			"my_mind" -> R.string.custom_activity_e
			"my_work" -> R.string.custom_activity_d
			else -> R.string.empty
	  }
}

private fun levelColors(level: LogLevel): Pair<Int, Int> {
	  // The first value is the text colour, which is white at every level, and the second is the
	  // background. Because the when is exhaustive, any new LogLevel needs a case here.
	  return when (level) {
			LogLevel.VERBOSE -> R.color.white to R.color.blue_fiord
			LogLevel.INFO -> R.color.white to R.color.blue_fiord
			LogLevel.WARN -> R.color.white to R.color.orange_carrot
			LogLevel.ERROR -> R.color.white to R.color.red_alizarin
	  }
}

fun isNetworkAvailable(context: Context): Boolean {
	  // Returns false when there is no connectivity service, no active network, or no
	  // capabilities. NET_CAPABILITY_INTERNET means the network claims internet access, not that
	  // it has been validated.
	  val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
	  val capabilities =
			connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }

	  return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
}

fun isValidEmail(target: String?): Boolean {
	  if (target.isNullOrEmpty()) return false

	  return Patterns.EMAIL_ADDRESS.matcher(target).matches()
}

fun logProfileToCrashlytics(profile: Profile) {
		val crashlytics = FirebaseCrashlytics.getInstance()

		// Crash reports sent later in the same process carry these keys. When accountTypeId is
		// absent, the account type is stored as the text "null".
		crashlytics.setUserId((profile.user.id.toString()))
		crashlytics.setCustomKey("Organisation", profile.organisation.displayNameOrName)
		crashlytics.setCustomKey("OrganisationId", profile.organisation.id.toString())
		crashlytics.setCustomKey("Admin", profile.user.isAdmin.toString())
		crashlytics.setCustomKey("OrganisationAccountType", profile.organisation.accountTypeId?.id.toString())
		crashlytics.setCustomKey("Device", App.deviceId)
}

fun showSnackbar(coordinator: CoordinatorLayout, message: Message) {
	  val messageString = when {
			// With details present, the message becomes HTML. For example, "Saved" and "Sync
			// later" give "<b>Saved</b> <br/> Sync later".
			message.details.isNotBlank() -> "<b>${message.message}</b> <br/> ${message.details}"
			else -> message.message
	  }
	  val snackbar = Snackbar.make(coordinator, messageString, Constants.INSTANCE.snackbarDuration)
	  // A null listener gives setAction a null listener for the action button.
	  snackbar.setAction(message.action, message.actionListener?.let { ActionClickListener(it) })

	  val (textColor, backgroundColor) = levelColors(message.severity)

	  snackbar.view.setBackgroundColor(ContextCompat.getColor(coordinator.context, backgroundColor))
	  snackbar.setActionTextColor(ContextCompat.getColor(coordinator.context, textColor))
	  val snackbarTextView: TextView = snackbar.view.findViewById<AppCompatTextView>(R.id.snackbar_text)
	  snackbarTextView.typeface = AppTypefaces.regularFont
	  // This replaces the raw string passed to make() with parsed HTML, so the bold and break tags
	  // render instead of showing as text.
	  Sydalio.setText(snackbarTextView, ValueFormatter.instance.parseHtml(messageString))
	  snackbarTextView.setTextColor(ContextCompat.getColor(coordinator.context, textColor))
	  snackbarTextView.maxLines = 4

	  val activityContainer = coordinator.findViewById<View>(R.id.bottomNavView)
	  // Only layouts that contain bottomNavView move the snackbar to the top, so that it doesn't
	  // cover the bottom navigation. All others keep the default bottom placement.
	  if (activityContainer != null) {
			val params = snackbar.view.layoutParams as? CoordinatorLayout.LayoutParams

			// show the snackbar at the top, below the toolbar
			params?.gravity = Gravity.TOP

			// getDimension returns pixels, and each term is truncated separately. A 56px toolbar
			// plus twice a 16px margin gives a 88px offset.
			val topMargin = activityContainer.resources.getDimension(R.dimen.toolbar_size_home).toInt() + activityContainer.resources.getDimension(
				  R.dimen.text_margin
			).toInt()*2

			params?.setMargins(0, topMargin, 0, 0)

			// Assigning the params back makes the new gravity and margin take effect.
			snackbar.view.layoutParams = params
	  }

	  snackbar.show()
}
}
