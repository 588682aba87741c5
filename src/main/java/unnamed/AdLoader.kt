/*
 * Wraps each reward-video load in a Deferred so callers can await the result. Each load replaces
 * adView with a new CompletableDeferred. That deferred is completed by the SDK's load or error
 * callback, or by a main-thread timeout, whichever comes first. complete returns true only for the
 * first of these, so the listener hears about each load exactly once. AdListener logs show and
 * close events tagged with the loader's current requestId.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Loads reward video ads: adView brings the ad of the latest load, or null when none came within
 * timeoutMs; the listener, when set, hears whether each load gave an ad.
 */
class AdLoader(private val activity: Activity, private val timeoutMs: Int) {
    fun interface LoadListener {
        fun onLoaded(success: Boolean)
    }

    private var listener: LoadListener? = null
    var requestId = 0
        private set
    /**
     * Starts already completed with null, so awaiting before any load returns null at once.
     */
    var adView: Deferred<TTRewardVideoAd?> = CompletableDeferred(null)
        private set

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    /** Loads the reward ad of slot id; userId and extra are for a server-side reward check, which this app does not make. */
    fun load(id: Int, userId: String, extra: String) {
        requestId = id
        val ad = CompletableDeferred<TTRewardVideoAd?>()
        adView = ad
        // Captures this load's own deferred, so a late callback from an older load cannot complete
        // the newer adView.
        fun done(result: TTRewardVideoAd?) {
            if (ad.complete(result)) listener?.onLoaded(result != null)
        }
        TTAdNative(activity).loadRewardVideoAd(AdSlot("reward_$id"), object : TTAdNative.LoadListener<TTRewardVideoAd> {
            override fun onLoad(ad: TTRewardVideoAd) = done(ad)
            override fun onError(code: Int, message: String) = done(null)
        })
        // The timeout is not cancelled when the ad arrives. For example, with timeoutMs 3000 and
        // an ad at 1200 ms, the done(null) at 3000 ms finds the deferred already complete and does
        // nothing.
        Handler(Looper.getMainLooper()).postDelayed({ done(null) }, timeoutMs.toLong())
    }
}

/** Hears a shown ad of a loader's request: onShow (success 1) and onClosed with the eCPM it showed at. */
open class AdListener(private val adLoader: AdLoader) {
    open fun onShow(adType: Int, success: Int) =
        LogUtil.d("AdListener", "ad ${adLoader.requestId} shown: type $adType, success $success")

    open fun onClosed(adType: Int, ecpm: String?) =
        LogUtil.d("AdListener", "ad ${adLoader.requestId} closed: type $adType, ecpm $ecpm")
}
