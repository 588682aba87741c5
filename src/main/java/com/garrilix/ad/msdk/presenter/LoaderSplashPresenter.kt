/*
 * Turns the SDK's callback-based loads into suspend calls with awaitAd. It uses awaitAd to load an
 * ad from the splash slot, keep it, and show it once in a container.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.MediationAd
import com.bytedance.sdk.openadsdk.TTAdNative
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Waits for one SDK load: the ad, or null when the slot gives none. */
internal suspend fun <T> awaitAd(load: (TTAdNative.LoadListener<T>) -> Unit): T? = suspendCancellableCoroutine { cont ->
    load(object : TTAdNative.LoadListener<T> {
        // An error resumes with null instead of throwing, so callers only need to test for null.
        // If the caller was cancelled in the meantime, the resume is ignored.
        override fun onLoad(ad: T) = cont.resume(ad)
        override fun onError(code: Int, message: String) = cont.resume(null)
    })
}

/** Loads the splash ad and shows the loaded one in a container. */
class LoaderSplashPresenter(activity: Activity) {
    private val adNative = TTAdNative(activity)
    /**
     * Set by loadSplashAd, to null as well on a failed load, and cleared when the ad is shown.
     */
    private var splashAd: CSJSplashAd? = null

    interface SplashAdListener {
        fun success()
        fun fail()
        fun skip()
    }

    suspend fun loadSplashAd(activity: Activity): CSJSplashAd? =
        awaitAd { adNative.loadSplashAd(AdSlot("splash"), it) }.also { splashAd = it }

    /** success when it shows, skip when it is skipped, fail when no ad has loaded; an ad shows once. */
    fun showSplashAd(container: FrameLayout, modelType: String, listener: SplashAdListener) {
        val ad = splashAd ?: return listener.fail()
        // Cleared first, so a second call without a new load reports fail.
        splashAd = null
        ad.interactionListener = object : MediationAd.InteractionListener {
            override fun onAdShow() = listener.success()
            override fun onAdClose() = listener.skip()
        }
        ad.showSplashView(container, modelType)
    }
}
