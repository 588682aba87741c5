/*
 * Shows an interstitial through AdDisplayUtil with a fixed scene text. create takes an activity
 * but the presenter keeps nothing, so show needs the activity again.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import unnamed.AdDisplayUtil

/** The 0-second-skip interstitial offered over a reward video. */
class RewardSingleSkipPresenter private constructor() {
    /** Shows the interstitial of type adId. */
    fun show(adId: Int, activity: Activity) = AdDisplayUtil.showInterAd(activity, "看视频提现0s跳", adId, false, false)

    companion object {
        fun create(activity: Activity) = RewardSingleSkipPresenter()
    }
}
