/*
 * Reads screen size and converts dp to pixels from the context's display metrics: 10 dp at density
 * 2.75 gives 27.5 + 0.5, so 28 px.
 */
package unnamed

import android.content.Context

object ScreenUtil {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels

    fun dp2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
