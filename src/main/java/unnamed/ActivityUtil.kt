/*
 * Tells whether an activity can still show UI: it must be non-null, not finishing and not
 * destroyed. isActivityAlive runs the same check.
 */
package unnamed

import android.app.Activity

object ActivityUtil {
    fun isAlive(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !activity.isDestroyed

    fun isActivityAlive(activity: Activity?) = isAlive(activity)
}
