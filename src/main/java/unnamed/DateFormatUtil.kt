/*
 * Turns epoch milliseconds into text, building a fresh SimpleDateFormat on each call so no
 * formatter is shared between calls.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtil {
    /** millis as local time in the SimpleDateFormat pattern. */
    fun formatDate(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
}
