/*
 * Shows a reward video once its Deferred load completes. The wait runs in a coroutine scope, and
 * show and close events go to an AdListener tagged AD_TYPE_REWARD.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.openadsdk.MediationAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.garrilix.common.helper.ToastHelper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.AdListener

/** Shows reward video ads for an activity; waiting for one ends with the activity. */
class BestInterFullRewardAdPresenter private constructor(activity: Activity) {
    /**
     * An activity that is a LifecycleOwner cancels the wait when it is destroyed. Any other
     * activity gets a MainScope, which nothing here cancels.
     */
    private val scope = (activity as? LifecycleOwner)?.lifecycleScope ?: MainScope()

    /** Shows the reward ad that adView brings once loaded; without one a toast says so. */
    fun showAd(activity: Activity, adView: Deferred<TTRewardVideoAd?>, listener: AdListener) {
        scope.launch {
            // A null ad from the load shows the toast and returns without calling the listener.
            val ad = adView.await() ?: return@launch ToastHelper.showToast("暂时没有视频，请稍后再试")
            ad.interactionListener = object : MediationAd.InteractionListener {
                override fun onAdShow() = listener.onShow(AD_TYPE_REWARD, 1)
                // The close event carries the shown ad's ecpm, or null when the mediation manager
                // reports none.
                override fun onAdClose() = listener.onClosed(AD_TYPE_REWARD, ad.mediationManager.showEcpm?.ecpm)
            }
            ad.showRewardVideoAd(activity, "reward")
        }
    }

    companion object {
        const val AD_TYPE_REWARD = 3

        fun create(activity: Activity) = BestInterFullRewardAdPresenter(activity)
    }
}
