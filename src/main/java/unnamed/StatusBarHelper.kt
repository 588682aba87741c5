/*
 * Helps pages draw behind a transparent status bar: onResume sets the layout flags and colour, and
 * getStatusBarHeight gives the inset to leave.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Lays screens out under a transparent status bar.
 */
object StatusBarHelper {
    fun getStatusBarHeight(activity: Activity?): Int {
        val res = activity?.resources ?: return 0
        // Looks the system dimen up by name; an id of 0 means it is absent and the height is
        // reported as 0, as for a null activity.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Dark status-bar icons, for a light page. */
    fun setStatusBarLight(activity: Activity?) {
        activity?.window?.decorView?.apply {
            // ORed in so other flags already set stay.
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /** Draws the page under the status bar again when it comes back. */
    fun onResume(activity: Activity?) {
        activity?.window?.apply {
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            statusBarColor = Color.TRANSPARENT
        }
    }
}
