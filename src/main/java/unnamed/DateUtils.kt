/*
 * Gives today's date as yyyy-MM-dd text and, through SpUtil, remembers for each id the last day
 * its check ran.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** Whether today is a new day for the check id: true on its first call each day. */
    fun isNewDay(id: Int): Boolean {
        val key = "KEY_NEW_DAY_$id"
        // Id 3 uses the key KEY_NEW_DAY_3; a stored value equal to today's text means that check
        // already ran today.
        if (SpUtil.getString(key, "") == getCurrentDate()) return false
        SpUtil.putString(key, getCurrentDate())
        return true
    }
}
