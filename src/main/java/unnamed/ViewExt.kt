package unnamed

import android.view.View

/**
 * Reassigning layoutParams asks for a new layout; the view must already have params.
 */
fun View.setViewHeight(height: Int) {
    layoutParams = layoutParams.apply { this.height = height }
}
