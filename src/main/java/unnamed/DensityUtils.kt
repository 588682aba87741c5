/*
 * Converts pixels to dp with the app context's density, rounding to nearest: 300 px at density 2
 * gives 150.5, then 150.
 */
package unnamed

import com.garrilix.common.app.AppGlobalState

object DensityUtils {
    fun px2dp(px: Int) = (px / AppGlobalState.appContext.resources.displayMetrics.density + 0.5f).toInt()
}
