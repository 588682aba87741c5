/*
 * Writes and looks up reminder events in the system calendar provider. calendarId finds the app's
 * local calendar by account name and type, and inserts one as a sync adapter when the query comes
 * back empty. insertRemind needs that id before it adds an event, then adds a reminder row that
 * points at the new event's id. The lookup and delete helpers match events by title, or by title
 * and description, across every calendar the provider returns, not only the app's own.
 */
package com.garrilix.walk.utils.calendarutil

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import com.garrilix.walk.R
import java.util.TimeZone

/**
 * The app's reminders in the device calendar, through CalendarContract and the ContentResolver.
 * Events go into the app's own local calendar, which is created when there is none.
 */
object CalendarHelper {
    private const val ACCOUNT_NAME = "walk_tool"
    /**
     * Every event lasts this long. For example, a start at 1000000 ms ends at 1600000 ms.
     */
    private const val EVENT_MILLIS = 10 * 60 * 1000L

    /** The app's calendar, created when missing; null when the calendar cannot be read. */
    private fun calendarId(context: Context): Long? {
        val resolver = context.contentResolver
        // Matching on both the account name and the local account type keeps a same-named calendar
        // from a synced account from being picked.
        val cursor = resolver.query(
            Calendars.CONTENT_URI, arrayOf(Calendars._ID),
            "${Calendars.ACCOUNT_NAME} = ? AND ${Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL), null
        ) ?: return null
        // The early return inside use still closes the cursor. If several calendars share the
        // account, the first match wins.
        cursor.use { if (it.moveToFirst()) return it.getLong(0) }
        val values = ContentValues().apply {
            put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(Calendars.NAME, ACCOUNT_NAME)
            put(Calendars.CALENDAR_DISPLAY_NAME, context.getString(R.string.app_name))
            put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.VISIBLE, 1)
            put(Calendars.SYNC_EVENTS, 1)
            put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // Only a sync adapter may add a calendar.
        val uri = Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        // The new calendar's id is the last path segment of the URI that insert returns; a null
        // URI gives null.
        return resolver.insert(uri, values)?.lastPathSegment?.toLong()
    }

    /** True when the calendar cannot be used: no provider, no access, or no calendar to write to. */
    fun isCalendarBlocked(context: Context): Boolean = try {
        // Queries and inserts can throw, for example SecurityException without calendar
        // permission, and any RuntimeException counts as blocked. This check can also create the
        // calendar as a side effect.
        calendarId(context) == null
    } catch (e: RuntimeException) {
        true
    }

    /**
     * Only the row count matters, so just _ID is projected; a null cursor counts as 0.
     */
    private fun count(context: Context, selection: String, args: Array<String>): Int =
        context.contentResolver.query(Events.CONTENT_URI, arrayOf(Events._ID), selection, args, null)
            ?.use { it.count } ?: 0

    /**
     * True when any event in any calendar has exactly this title.
     */
    fun hasRemindTitle(context: Context, title: String) = count(context, "${Events.TITLE} = ?", arrayOf(title)) > 0

    fun hasRemindEvent(context: Context, title: String, description: String) =
        count(context, "${Events.TITLE} = ? AND ${Events.DESCRIPTION} = ?", arrayOf(title, description)) > 0

    /** Deletes every event with this title; the provider deletes their reminders with them. */
    fun deleteRemindByTitle(context: Context, title: String) {
        context.contentResolver.delete(Events.CONTENT_URI, "${Events.TITLE} = ?", arrayOf(title))
    }

    /** Adds an event of ten minutes at startMillis to the app's calendar, alerting minutesBefore ahead. */
    fun insertRemind(context: Context, title: String, description: String, startMillis: Long, minutesBefore: Int) {
        // Without a usable calendar, nothing is written.
        val calendarId = calendarId(context) ?: return
        val event = ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId)
            put(Events.TITLE, title)
            put(Events.DESCRIPTION, description)
            put(Events.DTSTART, startMillis)
            put(Events.DTEND, startMillis + EVENT_MILLIS)
            // HAS_ALARM marks the event as having reminders; the Reminders row added below
            // supplies the actual lead time.
            put(Events.HAS_ALARM, 1)
            put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // The reminder row must reference the event's id, so if the event insert fails, the
        // reminder is skipped.
        val eventId = context.contentResolver.insert(Events.CONTENT_URI, event)?.lastPathSegment ?: return
        val reminder = ContentValues().apply {
            put(Reminders.EVENT_ID, eventId.toLong())
            // For example, minutesBefore 15 with a 09:00 start alerts at 08:45.
            put(Reminders.MINUTES, minutesBefore)
            put(Reminders.METHOD, Reminders.METHOD_ALERT)
        }
        context.contentResolver.insert(Reminders.CONTENT_URI, reminder)
    }
}
