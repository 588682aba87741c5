/*
 * Loads an express ad and inserts it in a new FrameLayout directly after an anchor view in the
 * anchor's own parent. ViewConfig carries only the subtitle, which is handed to the ad as its
 * position when it is shown.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.garrilix.common.app.AppGlobalState

/** How an ad view is set up: the subtitle names the ad's place. */
class ViewConfig {
    private var subtitle = ""

    fun setSubtitle(subtitle: String) {
        this.subtitle = subtitle
    }

    fun getSubtitle() = subtitle
}

/** Puts an ad bubble (an express ad of slot "bubble") right under the anchor view, in the anchor's parent. */
object BubbleHelper {
    fun attach(activity: Activity, anchor: View?, config: ViewConfig) {
        // Without an anchor or a ViewGroup parent there is nowhere to insert, so nothing is
        // loaded.
        val parent = anchor?.parent as? ViewGroup ?: return
        if (AppGlobalState.isCloseAllAd()) return
        TTAdNative(activity).loadBannerExpressAd(AdSlot("bubble"), object : TTAdNative.LoadListener<TTNativeExpressAd> {
            override fun onLoad(ad: TTNativeExpressAd) {
                val bubble = FrameLayout(activity)
                // The index is read when the ad arrives, not at request time, so the bubble lands
                // right after the anchor even if siblings changed in between. Each successful
                // attach adds another bubble.
                parent.addView(bubble, parent.indexOfChild(anchor) + 1)
                ad.showExpressAd(bubble, config.getSubtitle())
            }

            override fun onError(code: Int, message: String) = LogUtil.d("BubbleHelper", message)
        })
    }
}
