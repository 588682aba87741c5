package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrilix.common.app.AppGlobalState

/** How an ad view is set up: the subtitle names the ad's place. */
class ViewConfig {
    private var subtitle = ""

    fun setSubtitle(subtitle: String) {
        this.subtitle = subtitle
    }

    fun getSubtitle() = subtitle
}

/** Puts an ad bubble right under the anchor view, in the anchor's parent. */
object BubbleHelper {
    fun attach(activity: Activity, anchor: View?, config: ViewConfig) {
        val parent = anchor?.parent as? ViewGroup ?: return
        if (AppGlobalState.isCloseAllAd()) return
        // The ad itself is a plain stand-in view labelled with its place.
        val bubble = TextView(activity).apply { text = config.getSubtitle() }
        parent.addView(bubble, parent.indexOfChild(anchor) + 1)
    }
}
