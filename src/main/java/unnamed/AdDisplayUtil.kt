/*
 * Entry points for the app's full-screen and splash ads. Splash requests go straight to the
 * activity's best-ad presenter. Inter-full requests load on a main-thread coroutine behind an
 * optional loading dialog, show the ad, and report through the shared AdShowCallback. The tip and
 * result helpers are thin front-ends over showInterAd that never force, so with all ads closed
 * they finish at once.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter.Companion.AD_TYPE_INTER_FULL
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter.Companion.AD_TYPE_UNKNOWN
import com.garrilix.ad.msdk.presenter.LoaderInterFullPresenter
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.dialog.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Where the app's screens show their ads. */
object AdDisplayUtil {

    /**
     * The better of the splash and the inter-full ad, by the activity's best-ad presenter, mixing the
     * two as the config says. isForce changes nothing: the presenter keeps its own all-ads-closed rule.
     */
    fun showSplash(activity: Activity, moduleType: String, callback: BestInterFullSplashAdPresenter.AdShowCallback,
                   isForce: Boolean?) {
        // The config is read at call time, so after AppConfigManager.refresh the next call uses
        // the new mix setting.
        BestInterFullSplashAdPresenter.getInstance(activity)
            .showBestAd(activity, moduleType, AppConfigManager.config.isUse_mix_ad, callback)
    }

    /**
     * Loads an inter-full ad of adType and shows it for the scene position: the callback gets onSuccess
     * with its eCPM once it closes, onFail when none loads. With all ads closed it gets
     * onSuccess(AD_TYPE_UNKNOWN, "0") at once, unless isForce. showLoading covers the load with a dialog.
     */
    fun showInterAd(activity: Activity, position: String, adType: Int, isForce: Boolean, showLoading: Boolean = true,
                    callback: BestInterFullSplashAdPresenter.AdShowCallback? = null) {
        if (!isForce && AppGlobalState.isCloseAllAd()) {
            callback?.onSuccess(AD_TYPE_UNKNOWN, "0")
            return
        }
        // Each call creates a fresh presenter, so every call carries its own ad type and load.
        val presenter = LoaderInterFullPresenter(activity)
        presenter.setAdType(adType)
        val loading = if (showLoading) LoadingDialog(activity, "加载中,请稍候...", false, true) else null
        loading?.show()
        // loadInterFullAd suspends, so the coroutine waits without blocking the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val ad = presenter.loadInterFullAd(activity)
            // The dialog is dismissed before the show attempt in every case, including when ad is
            // null.
            loading?.dismissDialog()
            presenter.showInterFullAd(activity, position, object : LoaderInterFullPresenter.InterFullAdListener {
                override fun onAdClose() {
                    // The eCPM comes from the loaded ad's mediation info; a null ad or missing
                    // info gives null.
                    callback?.onSuccess(adType, ad?.mediationManager?.showEcpm?.ecpm)
                }

                override fun onAdFail() {
                    callback?.onFail(adType)
                }
            })
        }
    }

    /** A tip that an ad comes, then the ad for position: onClose once it has run, onCancel without it. */
    fun showTipDialog(activity: Activity, position: String, tip: String?, onClose: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(position)
            .setMessage(tip ?: "即将为你播放一段广告")
            .setPositiveButton("好的") { _, _ ->
                showInterAd(activity, position, AD_TYPE_INTER_FULL, false, callback = object : BestInterFullSplashAdPresenter.AdShowCallback {
                    override fun onSuccess(type: Int, msg: String?) = onClose()
                    override fun onFail(type: Int) = onCancel()
                })
            }
            .setOnCancelListener { onCancel() }
            .show()
    }

    /** The result popup's ad, for position. */
    fun showResultDialog(activity: Activity, position: String) =
        showInterAd(activity, position, AD_TYPE_INTER_FULL, false, false)
}
