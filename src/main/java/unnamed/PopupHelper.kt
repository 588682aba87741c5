/*
 * Starts a new XPopup builder bound to the given activity on each call.
 */
package unnamed

import android.app.Activity
import com.lxj.xpopup.XPopup

object PopupHelper {
    fun builder(activity: Activity) = XPopup.Builder(activity)
}
