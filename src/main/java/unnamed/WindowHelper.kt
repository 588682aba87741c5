/*
 * Sets the window's soft input mode to adjust-resize, replacing whatever mode it had.
 */
package unnamed

import android.view.Window
import android.view.WindowManager

object WindowHelper {
    /** The screen shrinks above the keyboard, so the page's inputs stay in sight. */
    fun adjust(window: Window) = window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
