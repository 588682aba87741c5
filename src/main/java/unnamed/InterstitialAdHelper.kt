/*
 * Turns AdDisplayUtil.showInterAd's success and failure into one onClose callback, passing the
 * slot as its decimal text.
 */
package unnamed

import android.app.Activity
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter.Companion.AD_TYPE_INTER_FULL

/** Shows the interstitial ad for the slot adId; onClose runs once it is gone, or when none shows. */
object InterstitialAdHelper {
    fun show(activity: Activity?, adId: Int, onClose: () -> Unit = {}) {
        // With no activity nothing is shown, but onClose still runs at once so the caller can go
        // on.
        if (activity == null) return onClose()
        AdDisplayUtil.showInterAd(activity, adId.toString(), AD_TYPE_INTER_FULL, false, false,
            object : BestInterFullSplashAdPresenter.AdShowCallback {
                override fun onSuccess(type: Int, msg: String?) = onClose()
                override fun onFail(type: Int) = onClose()
            })
    }
}
