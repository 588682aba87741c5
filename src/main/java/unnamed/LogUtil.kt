/*
 * Routes every level, including i, info and log, to Log.d, so all app messages appear at debug
 * level.
 */
package unnamed

import android.util.Log

object LogUtil {
    fun d(tag: String?, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) = d(tag, msg)

    fun info(tag: String, msg: String) = d(tag, msg)

    fun log(tag: String, msg: String) = d(tag, msg)
}
