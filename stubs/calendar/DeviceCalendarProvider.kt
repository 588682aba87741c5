// Stand-in for the device's calendar provider (authority com.android.calendar), written from what
// CalendarHelper asks of it. It keeps calendars, events and reminders in memory and answers
// queries, inserts and deletes on CalendarContract's URIs (a table, or a table/#); selections are
// "column = ?" clauses joined by AND. As on a device, only a sync adapter may add a calendar, an
// event needs its calendar, start, end and time zone, and deleting an event deletes its reminders.
// A run registers it: Robolectric.setupContentProvider(DeviceCalendarProvider::class.java, CalendarContract.AUTHORITY).
package calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders

class DeviceCalendarProvider : ContentProvider() {
    private val tables = mapOf("calendars" to mutableListOf<ContentValues>(), "events" to mutableListOf(), "reminders" to mutableListOf())
    /**
     * One counter serves all three tables, unlike a device, where each table numbers its own rows.
     */
    private var nextId = 1L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    private fun table(uri: Uri) =
        uri.pathSegments.firstOrNull()?.takeIf { it in tables } ?: throw IllegalArgumentException("Unknown URI $uri")

    private fun rows(table: String) = tables.getValue(table)

    private fun select(uri: Uri, selection: String?, args: Array<out String>?): List<ContentValues> {
        val id = uri.pathSegments.getOrNull(1)?.toLong()
        val columns = selection?.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE))?.map {
            Regex("\\s*(\\w+)\\s*=\\s*\\?\\s*").matchEntire(it)?.groupValues?.get(1)
                ?: throw IllegalArgumentException("Unsupported selection $selection")
        } ?: emptyList()
        require(columns.size == (args?.size ?: 0)) { "Selection $selection needs ${columns.size} arguments" }
        return rows(table(uri)).filter { row ->
            (id == null || row.getAsLong(BaseColumns._ID) == id) &&
                columns.withIndex().all { (i, column) -> row.getAsString(column) == args!![i] }
        }
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val rows = select(uri, selection, args)
        // A null projection gives only the columns some row has set, not the table's full column
        // list.
        val columns = projection ?: rows.flatMap { it.keySet() }.distinct().toTypedArray()
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row.get(it) }) } }
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val table = table(uri)
        val row = ContentValues(values ?: ContentValues())
        fun exists(table: String, id: Long?) = rows(table).any { it.getAsLong(BaseColumns._ID) == id }
        when (table) {
            "calendars" -> require(uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)) {
                "Only sync adapters may add calendars"
            }
            "events" -> {
                require(exists("calendars", row.getAsLong(Events.CALENDAR_ID))) { "No calendar for the event" }
                require(listOf(Events.DTSTART, Events.EVENT_TIMEZONE).all(row::containsKey) &&
                    (row.containsKey(Events.DTEND) || row.containsKey(Events.DURATION))) { "An event needs its start, end and time zone" }
            }
            "reminders" -> require(exists("events", row.getAsLong(Reminders.EVENT_ID))) { "No event for the reminder" }
        }
        val id = nextId++
        row.put(BaseColumns._ID, id)
        rows(table).add(row)
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val gone = select(uri, selection, args)
        val ids = gone.map { it.getAsLong(BaseColumns._ID) }
        rows(table(uri)).removeAll { it.getAsLong(BaseColumns._ID) in ids }
        if (table(uri) == "events") rows("reminders").removeAll { it.getAsLong(Reminders.EVENT_ID) in ids }
        return gone.size
    }

    /**
     * Updates throw here, whereas a device's calendar provider updates the matching rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        throw UnsupportedOperationException("Nothing here updates the calendar")
}
