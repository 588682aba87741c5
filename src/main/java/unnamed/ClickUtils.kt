/*
 * Each key keeps its own timer, and canClick uses the shared key "click" with one second.
 */
package unnamed

import android.os.SystemClock

/**
 * Guards against repeated clicks: a click counts only when its interval since the last counted
 * one has passed.
 */
object ClickUtils {
    private val lastClicks = HashMap<String, Long>()

    fun checkInterval(key: String, intervalMs: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[key]
        // For example, with 1000 ms, clicks at 0, 600 and 1100 ms pass, fail and pass; a rejected
        // click does not reset the timer.
        if (last != null && now - last < intervalMs) return false
        lastClicks[key] = now
        return true
    }

    fun canClick(): Boolean = checkInterval("click", 1000)
}
