package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.garrilix.common.app.AppGlobalState

/**
 * Shows an interstitial ad (adId names its slot) over the activity and reports its close: a plain
 * full-screen view closed by its close button.
 */
object InterstitialAdHelper {
    fun show(activity: Activity?, adId: Int, onClose: () -> Unit = {}) {
        if (activity == null || !ActivityUtil.isAlive(activity) || AppGlobalState.isCloseAllAd()) return onClose()
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(activity).apply { text = "广告 $adId" })
            addView(TextView(activity).apply {
                id = android.R.id.closeButton
                text = "关闭"
                setOnClickListener { dialog.dismiss() }
            })
        })
        dialog.setOnDismissListener { onClose() }
        dialog.show()
    }
}
