/*
 * Formats durations as minutes and zero-padded seconds, and timestamps relative to the current
 * day. The relative formatters share one decision order: same calendar day, then the day before,
 * then same year, then older, using Calendar instances in the default time zone. Patterns come
 * from shared SimpleDateFormat instances built with the default locale when these top-level
 * properties are first initialized.
 */
package app.util

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_YEAR
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import nl.teltetro.app.R

private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
private val timeWithSecondsFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
private val day = SimpleDateFormat("EE d MMM", Locale.getDefault())
private val dayWithTime = SimpleDateFormat("EE d MMM HH:mm", Locale.getDefault())
private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
private val dateWithTime = SimpleDateFormat("EE d MMM yyyy, HH:mm", Locale.getDefault())

/**
 * Truncates fractional seconds, so 125.7 becomes 125 and gives "2:05".
 */
fun Double.formatMinutesSeconds() = "${this.toInt() / 60}:${"%02d".format(this.toInt() % 60)}"

/**
 * Minutes are not wrapped into hours, e.g. 3725 gives "62:05".
 */
fun Long.formatSecondsLong() = "${this / 60}:${"%02d".format(this % 60)}"

/**
 * Integer division drops leftover milliseconds: 125999 becomes 125 seconds and "2:05".
 */
fun Int.formatMillisAsTime(): String {
    val totalSeconds = this / 1000
    return "${(totalSeconds / 60)}:${"%02d".format(totalSeconds % 60)}"
}

fun Calendar.isDayAfter(other: Calendar): Boolean {
    // True when this calendar's day is the day after other's, e.g. day 45 against day 44, or
    // 1 January against 31 December of the year before.
    return (other.clone() as Calendar).apply { add(DAY_OF_YEAR, 1) }.isSameDayAs(this)
}

fun Calendar.isSameDayAs(other: Calendar): Boolean {
    // Both day-of-year and year must match, so 5 March of two different years is not the same day.
    return get(DAY_OF_YEAR) == other.get(DAY_OF_YEAR) && get(YEAR) == other.get(YEAR)
}

fun Calendar.isSameYearAs(other: Calendar): Boolean {
    return get(YEAR) == other.get(YEAR)
}

/**
 * Receiver is epoch milliseconds. Yesterday is tested before same year, so 31 December seen on 1
 * January reads as yesterday and not as a full date.
 */
fun Long.prettyTimeSpannable(context: Context): SpannableString {
    val now = Calendar.getInstance()
    val time = Calendar.getInstance()
    time.timeInMillis = this

    val prettyTime = when {
        now.isSameDayAs(time) -> context.getString(R.string.today)
        now.isDayAfter(time) -> context.getString(R.string.yesterday)
        now.isSameYearAs(time) -> day.format(time.time)
        else -> dateFormat.format(time.time)
    }
    val startTimestamp = prettyTime.capitalize() + ", " + timeFormat.format(time.time)
    val spannable = SpannableString(startTimestamp)
    // Bolds only the day part, e.g. "Today, 14:05" bolds indices 0 to 5; capitalize keeps the
    // length, so prettyTime.length still fits.
    spannable.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, prettyTime.length, 0)
    return spannable
}

fun Long.prettyTimeWithColor(context: Context): SpannableString {
    val now = Calendar.getInstance()
    val time = Calendar.getInstance()
    time.timeInMillis = this

    val prettyTime = when {
        now.isSameDayAs(time) -> context.getString(R.string.today)
        now.isDayAfter(time) -> context.getString(R.string.yesterday)
        now.isSameYearAs(time) -> day.format(time.time).capitalize()
        else -> dateFormat.format(time.time)
    }
    val startTimestamp = prettyTime.capitalize() + ", " + timeWithSecondsFormat.format(time.time)
    val spannable = SpannableString(startTimestamp)
    spannable.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, prettyTime.length, 0)

    // Grey out the trailing seconds
    val grey = ContextCompat.getColor(context, R.color.qGreyLight)
    // For "Today, 14:05:09" (length 15) the span covers indices 12 to 15, which is ":09".
    spannable.setSpan(ForegroundColorSpan(grey), spannable.length - 3, spannable.length, 0)
    return spannable
}

fun Date.toDetailScreenDate(context: Context) = toTimelineDate(context)

/**
 * Today's dates show the bare time, e.g. "14:05"; all other dates fall through to the timeline
 * form with a day label.
 */
fun Date.toPlayedAtDate(context: Context): String {
    val now = Calendar.getInstance()
    val time = Calendar.getInstance()
    time.timeInMillis = this.time

    if (now.isSameDayAs(time)) {
        return timeFormat.format(this)
    } else {
        return toTimelineDate(context)
    }
}

fun Date.toTimelineDate(context: Context): String {
    val now = Calendar.getInstance()
    val time = Calendar.getInstance()
    time.timeInMillis = this.time

    return when {
        // The today and yesterday labels get the time appended; other dates within the year use
        // dayWithTime, and older ones also show the year.
        now.isSameDayAs(time) -> context.getString(R.string.today) + ", " + timeFormat.format(this)
        now.isDayAfter(time) -> context.getString(R.string.yesterday) + ", " + timeFormat.format(this)
        now.isSameYearAs(time) -> dayWithTime.format(this).capitalize()
        else -> dateWithTime.format(this)
    }
}
