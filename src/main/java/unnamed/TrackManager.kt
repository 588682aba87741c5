/*
 * One eager instance logs each event with the app's package name first: tracking open for package
 * p logs "p open".
 */
package unnamed

import android.content.Context

/** Event tracking: each event goes to the log under the tag TrackManager. */
class TrackManager private constructor() {
    fun track(context: Context, event: String) = LogUtil.d(TAG, "${context.packageName} $event")

    companion object {
        private const val TAG = "TrackManager"
        private val INSTANCE = TrackManager()

        fun getInstance() = INSTANCE
    }
}
