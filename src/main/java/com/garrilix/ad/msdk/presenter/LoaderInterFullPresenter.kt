/*
 * Loads a full-screen video ad into a slot named from the ad type and keeps the result. It shows
 * that ad at most once, sending show and close events to an InterFullAdListener.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.MediationAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/** Loads an inter-full (interstitial full-screen) ad of a type and shows the loaded one. */
class LoaderInterFullPresenter(activity: Activity) {
    private val adNative = TTAdNative(activity)
    /**
     * Starts at 0, so a load before setAdType uses slot inter_full_0; after setAdType(2), loads
     * use inter_full_2.
     */
    private var adType = 0
    private var interFullAd: TTFullScreenVideoAd? = null

    interface InterFullAdListener {
        fun onAdClose()
        fun onAdShow() {}
        fun onAdFail()
    }

    /** The ad type picks the slot that the next load uses. */
    fun setAdType(type: Int) {
        adType = type
    }

    /**
     * The result replaces any kept ad even when it is null, so a failed load drops an ad loaded
     * earlier.
     */
    suspend fun loadInterFullAd(activity: Activity): TTFullScreenVideoAd? =
        awaitAd { adNative.loadFullScreenVideoAd(AdSlot("inter_full_$adType"), it) }.also { interFullAd = it }

    /** Shows the loaded ad for the scene modelType; onAdFail when none has loaded. An ad shows once. */
    fun showInterFullAd(activity: Activity, modelType: String, listener: InterFullAdListener) {
        val ad = interFullAd ?: return listener.onAdFail()
        // Cleared before showing, so a second show without a new load calls onAdFail.
        interFullAd = null
        ad.interactionListener = object : MediationAd.InteractionListener {
            override fun onAdShow() = listener.onAdShow()
            override fun onAdClose() = listener.onAdClose()
        }
        ad.showFullScreenVideoAd(activity, modelType)
    }
}
