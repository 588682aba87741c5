// Stand-in for the Pangle/CSJ ad SDK with GroMore mediation (com.bytedance.sdk.openadsdk), written
// from what this app's ad presenters call. Plain: a load of a slot gives an ad whose eCPM the run
// has set in TTAdSdk.fills (no entry: no fill); showing an ad puts a plain view on screen and
// reports show, and a click on its button (skip or close) takes the view away and reports close.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

object TTAdSdk {
    /** The eCPM, as the SDK gives it (a String), of the ad each slot's load fills with; a run sets these. */
    val fills = HashMap<String, String>()
}

/**
 * The SDK builds slots with AdSlot.Builder; here the code id is the only setting.
 */
class AdSlot(val codeId: String)

/** Loads ads; the answer comes back on the main thread, as the SDK's does. */
class TTAdNative(context: Context) {
    private val handler = Handler(context.mainLooper)

    interface LoadListener<T> {
        fun onLoad(ad: T)
        fun onError(code: Int, message: String)
    }

    fun loadSplashAd(slot: AdSlot, listener: LoadListener<CSJSplashAd>) = load(slot, listener, ::CSJSplashAd)

    fun loadFullScreenVideoAd(slot: AdSlot, listener: LoadListener<TTFullScreenVideoAd>) =
        load(slot, listener, ::TTFullScreenVideoAd)

    fun loadRewardVideoAd(slot: AdSlot, listener: LoadListener<TTRewardVideoAd>) = load(slot, listener, ::TTRewardVideoAd)

    fun loadBannerExpressAd(slot: AdSlot, listener: LoadListener<TTNativeExpressAd>) =
        load(slot, listener, ::TTNativeExpressAd)

    private fun <T> load(slot: AdSlot, listener: LoadListener<T>, make: (String) -> T) {
        handler.post {
            val ecpm = TTAdSdk.fills[slot.codeId]
            if (ecpm == null) listener.onError(20001, "no fill for ${slot.codeId}") else listener.onLoad(make(ecpm))
        }
    }
}

class MediationAdEcpmInfo(val ecpm: String)

/** The mediation layer's prices: bestEcpm once loaded, showEcpm once the ad has shown. */
class MediationManager(ecpm: String) {
    val bestEcpm = MediationAdEcpmInfo(ecpm)
    var showEcpm: MediationAdEcpmInfo? = null
        internal set
}

/** An ad that shows as a plain view (its kind and scene, and one button) in a parent view. */
abstract class MediationAd(ecpm: String) {
    interface InteractionListener {
        fun onAdShow()
        fun onAdClose()
    }

    val mediationManager = MediationManager(ecpm)
    var interactionListener: InteractionListener? = null

    protected fun display(parent: ViewGroup, text: String, button: String) {
        val view = LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL }
        view.addView(TextView(parent.context).apply { this.text = text })
        view.addView(Button(parent.context).apply {
            this.text = button
            setOnClickListener {
                parent.removeView(view)
                interactionListener?.onAdClose()
            }
        })
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mediationManager.showEcpm = mediationManager.bestEcpm
        interactionListener?.onAdShow()
    }
}

class CSJSplashAd(ecpm: String) : MediationAd(ecpm) {
    fun showSplashView(container: ViewGroup, scene: String) = display(container, "开屏广告 $scene", "跳过")
}

class TTFullScreenVideoAd(ecpm: String) : MediationAd(ecpm) {
    fun showFullScreenVideoAd(activity: Activity, scene: String) =
        display(activity.window.decorView as ViewGroup, "插全屏广告 $scene", "关闭")
}

class TTRewardVideoAd(ecpm: String) : MediationAd(ecpm) {
    fun showRewardVideoAd(activity: Activity, scene: String) =
        display(activity.window.decorView as ViewGroup, "激励视频 $scene", "关闭")
}

class TTNativeExpressAd(ecpm: String) : MediationAd(ecpm) {
    fun showExpressAd(container: ViewGroup, scene: String) = display(container, "信息流广告 $scene", "关闭")
}
