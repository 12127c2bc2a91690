/*
 * A stateless singleton of helpers for the client's screens. It sums step amounts for one day from
 * transactions and totals distances from summaries. It turns weights, distances, coins, durations,
 * periods and date ranges into localized strings or value-and-label pairs through a Translator. It
 * also holds small Android helpers for HTML, the locale, URL checks, installed packages, a Play
 * Store intent and an underlined link. No mutable state is shared, but several methods read the
 * current date or ServerConfig.serverTimezone, so their results depend on when and where they run.
 */
package com.zenrania.commonclient.format

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.activity.TimestampedActivity
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Summary
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.commonclient.R
import com.zenrania.commonclient.network.Translator
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue

object ValueFormatter {
    /**
     * Returns the object itself, so callers that go through an accessor reach the same singleton.
     */
    val instance: ValueFormatter get() = this


    /**
     * Year is compared too, so the same month in two different years does not count.
     */
    private fun isSameMonth(start: LocalDate, end: LocalDate): Boolean {
        return start.year == end.year && start.monthOfYear == end.monthOfYear
    }

    private fun areBothInCurrentYear(start: LocalDate, end: LocalDate): Boolean {
        // Reads today's date in the device default zone on every call.
        val currentYear = LocalDate.now().year
        return start.year == currentYear && end.year == currentYear
    }

    /**
     * Accepts both an exclusive end (the first of the next month) and an inclusive end (the last
     * day of the start's month), e.g. Feb 1 with Mar 1 or with Feb 29 in a leap year.
     */
    private fun isFullMonth(start: LocalDate, end: LocalDate): Boolean {
        return start.dayOfMonth == 1 && (start.plusMonths(1).isEqual(end) ||
                start.dayOfMonth().withMaximumValue().isEqual(end))
    }

    private fun isSameYear(start: LocalDate, end: LocalDate): Boolean {
        return start.year == end.year
    }

    fun sumStepsOnDay(monthDateTime: LocalDate, activities: List<Transaction>): Int {
        // Only walking or running entries whose source code equals the step counter's are kept;
        // both day filters below work on this subset.
        val steps = activities.filter {
            (it.transactionTypeId == TransactionType.ACTIVITY_WALKING || it.transactionTypeId == TransactionType.ACTIVITY_RUNNING) && it.entity?.sourceId == TrackingSource.STEP_COUNTER.code
        }
        val stepsByDay = steps.filter {
            // The date is taken in UTC, so a start at 01:00 in a +02:00 zone counts on the
            // previous day; a null startTime gives a null date, which never equals the requested
            // day.
            val date = it.startTime?.let { it1 -> DateTime(it1).toDateTime(DateTimeZone.UTC).toLocalDate() }
            TrackingSource.fromCode(it.entity?.sourceId).isNotManual() && monthDateTime == date
        }
        // Entries that fail isNotManual are matched by their date in the device default zone, not
        // in UTC.
        val manualActivities =
            steps.filter { !TrackingSource.fromCode(it.entity?.sourceId).isNotManual() && monthDateTime == it.startTime?.let { it1 -> DateTime(it1).toLocalDate() } }
        // A missing entity or amount adds zero.
        val sumStepsByDay = stepsByDay.sumBy { it.entity?.amount ?: 0 }
        val sumStepsByManual = manualActivities.sumBy { it.entity?.amount ?: 0 }

        return sumStepsByDay + sumStepsByManual
    }

    // Walking activities that did not come from the step counter
    fun sumWalkingStepsOnDay(monthDateTime: LocalDate, activities: List<Transaction>): Int {
        val steps = activities.filter {
            (it.transactionTypeId == TransactionType.ACTIVITY_WALKING) && it.entity?.sourceId != TrackingSource.STEP_COUNTER.code
        }
        val stepsByDay = steps.filter {
            // Dates here are taken in ServerConfig.serverTimezone, unlike the UTC dates in
            // sumStepsOnDay; a null startTime makes the entry fail the filter.
            it.startTime?.let { it1 ->
                DateTime(it1, ServerConfig.serverTimezone).toLocalDate()
            }?.let { date ->
                TrackingSource.fromCode(it.entity?.sourceId).isNotManual() && monthDateTime == date
            } ?: false
        }
        val manualActivities =
            steps.filter { !TrackingSource.fromCode(it.entity?.sourceId).isNotManual() && monthDateTime == it.startTime?.let { it1 -> DateTime(it1).toLocalDate() } }
        val sumStepsByDay = stepsByDay.sumBy { it.entity?.amount ?: 0 }
        val sumStepsByManual = manualActivities.sumBy { it.entity?.amount ?: 0 }

        return sumStepsByDay + sumStepsByManual
    }


    /**
     * Integer division truncates, so 1 500 ms gives 1.
     */
    fun toUnixSeconds(dateTime: DateTime) = dateTime.millis / TimeUnit.SECONDS.toMillis(1)

    fun distanceForType(total: List<Summary>?, type: TransactionType): Distance {
        return distanceForTypes(total, listOf(type))
    }

    fun distanceForTypes(total: List<Summary>?, typeList: List<TransactionType>): Distance {
        // A null list or an empty match gives zero; a null quantity adds 0.0, and the sum is read
        // as meters.
        val meters = total?.filter {
            typeList.contains(it.transactionTypeId)
        }?.fold(0.0) { acc, summary ->
            acc + (summary.quantity ?: 0.0)
        }
        return Distance.fromMeters(meters ?: 0.0)
    }


    fun earliestDate(activities: Collection<TimestampedActivity>): DateTime {
        return activities.filter {
            !it.createdAt.isNullOrBlank()
        }.fold(DateTime.now(ServerConfig.serverTimezone)) { acc, item ->
            val date = DateTime(item.createdAt, ServerConfig.serverTimezone)
            if (date.isBefore(acc)) date else acc
        }.minusDays(1)
    }

    fun agoFormatter(translation: Translator): PeriodFormatter {
        // Each field prints its number, a space and the translated suffix. A newline goes only
        // between printed fields, and printZeroRarelyLast hides zero fields except seconds when
        // every field is zero. A period of 2 days 3 hours gives two lines.
        return PeriodFormatterBuilder()
            .appendYears().appendSuffix(" ").appendSuffix(translation.formatSingle(R.string.years_ago)).appendSeparatorIfFieldsAfter("\n")
            .appendMonths().appendSuffix(" ").appendSuffix(translation.formatSingle(R.string.months_ago)).appendSeparatorIfFieldsAfter("\n")
            .appendWeeks().appendSuffix(" ").appendSuffix(translation.formatSingle(R.string.weeks_ago)).appendSeparatorIfFieldsAfter("\n")
            .appendDays().appendSuffix(" ").appendSuffix(translation.formatSingle(R.string.days_ago)).appendSeparatorIfFieldsAfter("\n")
            .appendHours().appendSuffix(" ").appendSuffix(translation.formatSingle(R.string.hours_ago)).appendSeparatorIfFieldsAfter("\n")
            .appendMinutes().appendSuffix(" ").appendSuffix(translation.formatSingle(R.string.minutes_ago)).appendSeparatorIfFieldsAfter("\n")
            .appendSeconds().appendSuffix(" ").appendSuffix(translation.formatSingle(R.string.seconds_ago))
            .printZeroRarelyLast()
            .toFormatter()
    }

    fun formatDuration(context: Context, duration: Long): String {
        // Integer division truncates, so 3 723 999 ms becomes 3723 s and then "01:02:03"; hours
        // are not wrapped at 24.
        val seconds = (duration / 1000).toInt()

        val hours = seconds / 60 / 60
        val minutes = seconds / 60 % 60
        val secs = seconds % 60
        val locale = currentLocale(context)

        // The locale controls which digits are printed.
        return String.format(locale, "%02d:%02d:%02d", hours, minutes, secs)
    }

    fun formatCo2Weight(translation: Translator, weight: Weight?, unit: WeightUnit): String {
        // A null weight gives an empty string, and the absolute value means a negative weight
        // prints as positive.
        return if (weight == null) "" else if (unit == WeightUnit.LB) {
            translation.formatWithUnit(R.string.number_lb_co2, NumberFormatter.formatDouble(weight.toPounds().absoluteValue))
        } else {
            translation.formatWithUnit(R.string.number_kg_co2, NumberFormatter.formatDouble(weight.kg.absoluteValue))
        }
    }

    fun formatDistance(translation: Translator, distance: Distance?, unit: DistanceUnit): String {
        // Unlike the weight formatters, the distance is not made absolute.
        return if (distance == null) "" else if (unit == DistanceUnit.MI) {
            translation.formatWithUnit(R.string.number_and_mi, NumberFormatter.formatDouble(distance.toMiles()))
        } else {
            translation.formatWithUnit(R.string.number_and_km, NumberFormatter.formatDouble(distance.kilometers))
        }
    }

    fun formatDistanceWithLabel(
        translation: Translator,
        distance: Distance?,
        unit: DistanceUnit
    ): Pair<String, String> {
        // A null distance gives two empty strings, so callers can still destructure the pair.
        return if (distance == null) "" to "" else if (unit == DistanceUnit.MI) {
            Pair(
                NumberFormatter.formatDouble(distance.toMiles()),
                translation.formatSingle(R.string.overview_mile_label)
            )
        } else {
            Pair(
                NumberFormatter.formatDouble(distance.kilometers),
                translation.formatSingle(R.string.overview_km_label)
            )
        }
    }

    fun formatCoins(translation: Translator, coins: Double): String {
        // The plural resource gets the truncated count, e.g. 1 for 1.5, while the shown number
        // keeps the fraction.
        return translation.formatRange(R.plurals.s_coin_name, coins.toInt(), NumberFormatter.formatDouble(coins))
    }

    fun formatRecoins(translation: Translator, recoins: Float): String {
        return translation.formatWithUnit(
            R.string.s_s, NumberFormatter.formatFloat(recoins), translation.formatSingle(
                R.string.recoins_abbreviated
            )
        )
    }


    fun coinsPairFromDouble(translation: Translator, coins: Double): Pair<String, String> {
        // Truncates toward zero before choosing the accusative form, e.g. 2.9 gives 2.
        return coinsAccusativePair(translation, coins.toInt())
    }

    fun coinsAccusativePair(translation: Translator, coins: Int): Pair<String, String> {
        val secondPart = translation.formatPair(R.plurals.coin_name_akkusativ, coins)

        return Pair(NumberFormatter.formatWholeInt(coins), secondPart)
    }

    fun coinsPair(translation: Translator, coins: Int): Pair<String, String> {
        return Pair(
            NumberFormatter.formatWholeInt(coins),
            translation.formatPair(R.plurals.coin_name, coins)
        )
    }

    fun recoinsPair(translation: Translator, recoins: Float): Pair<String, String> {
        return Pair(
            NumberFormatter.formatFloat(recoins),
            translation.formatSingle(R.string.recoins_abbreviated)
        )
    }


    fun formatWeight(translation: Translator, weight: Weight?, unit: WeightUnit): String {
        return if (weight == null) "" else if (unit == WeightUnit.LB) {
            translation.formatWithUnit(R.string.number_and_lb, NumberFormatter.formatDouble(weight.toPounds().absoluteValue))
        } else {
            translation.formatWithUnit(R.string.number_and_kg, NumberFormatter.formatDouble(weight.kg.absoluteValue))
        }
    }

    fun weightLabelPair(translation: Translator, weight: Weight?, unit: WeightUnit): Pair<String, String> {
        // The absolute value is used for both units, as in formatWeight.
        return if (weight == null) "" to "" else if (unit == WeightUnit.LB) {
            Pair(
                NumberFormatter.formatDouble(weight.toPounds().absoluteValue),
                translation.formatSingle(R.string.overview_pound_label)
            )
        } else {
            Pair(
                NumberFormatter.formatDouble(weight.kg.absoluteValue),
                translation.formatSingle(R.string.overview_kg_label)
            )
        }
    }

    fun parseHtml(html: CharSequence): Spanned {
        // Copies any CharSequence into a String, which both Html.fromHtml variants take.
        val stringHtml = StringBuilder(html.length).append(html).toString()

        // API 24 and later use compact mode; older versions use the one-argument call.
        return if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(
                stringHtml, Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            Html.fromHtml(stringHtml)
        }
    }

    fun currentLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and later the first entry of the locale list is used.
            context.resources.configuration.locales.get(0)
        } else {
            context.resources.configuration.locale
        }
    }

    /**
     * find() accepts a URL anywhere in the text, not only a text that is wholly a URL.
     */
    fun isWebUrl(link: String?) = link != null && Patterns.WEB_URL.matcher(link).find()

    fun isPackageInstalled(
        packagename: String,
        packageManager: PackageManager
    ): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for a missing package; any other
            // exception still propagates.
            packageManager.getPackageInfo(packagename, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun formatDateRange(
        translation: Translator, startDate: LocalDate,
        endDate: LocalDate
    ): String {
        val formatter = DateTimeFormat.mediumDate().withLocale(Locale.getDefault())
        // Cases are tried in order, so a full month wins first and the year-less same-month form
        // comes before the one with a year. For example, the 3rd to the 17th of a month in the
        // current year gives "3" and "17 MMM" through interval_s_to_s.
        return when {
            // The month name comes from the default locale, and capitalize() uppercases its first
            // letter.
            isFullMonth(startDate, endDate) -> startDate.toString("MMM yyyy").capitalize()
            areBothInCurrentYear(startDate, endDate) && isSameMonth(startDate, endDate) ->
                translation.formatWithUnit(
                    R.string.interval_s_to_s, startDate.dayOfMonth.toString(),
                    endDate.toString("dd MMM")
                )
            isSameMonth(startDate, endDate) ->
                translation.formatWithUnit(
                    R.string.interval_s_to_s, startDate.dayOfMonth.toString(),
                    endDate.toString("dd MMM yyyy")
                )
            areBothInCurrentYear(startDate, endDate) ->
                translation.formatWithUnit(
                    R.string.interval_s_to_s, startDate.toString("dd MMM"),
                    endDate.toString("dd MMM")
                )
            isSameYear(startDate, endDate) ->
                translation.formatWithUnit(
                    R.string.interval_s_to_s, startDate.toString("dd MMM"),
                    endDate.toString("dd MMM yyyy")
                )

            else -> startDate.toString(formatter) + " - " + endDate.toString(formatter)
        }
    }

    fun hoursMinutesFormatter(translation: Translator): PeriodFormatter {
        return PeriodFormatterBuilder()
            .appendHours().appendSeparatorIfFieldsBefore(translation.formatWithUnit(R.string.hour_label, "").trim { it <= ' ' } + " ").appendMinutes()
            .appendSeparatorIfFieldsBefore(translation.formatWithUnit(R.string.min_label, "").trim { it <= ' ' } + " ")
            .toFormatter()
    }

    fun playStoreIntent(appUrl: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${appUrl}")
        // Setting the package limits the intent to the Play Store app, so no activity resolves
        // when that app is absent.
        intent.setPackage("com.android.vending")
        return intent
    }

    // rest: the settings link under the empty activity list
    /** The whole text underlined, the way the app shows a tappable link. */
    fun formatLink(text: CharSequence): Spanned = android.text.SpannableString(text).apply {
        // SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge without the underline.
        setSpan(android.text.style.UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
