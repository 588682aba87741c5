/*
 * Shows the splash-slot ad for moduleType through AdDisplayUtil and turns the presenter's
 * callbacks into one continuation, action, which runs when the ad flow ends. isForce is passed
 * through unchanged.
 */
package com.garrilix.walk.helper

import android.app.Activity
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter
import unnamed.AdDisplayUtil

fun showSplashAd(activity: Activity?, moduleType: String, action: (() -> Unit)? = null, isForce:Boolean? = true) {
    // A null activity returns without running action.
    activity?:return
    AdDisplayUtil.showSplash(activity, moduleType, object : BestInterFullSplashAdPresenter.AdShowCallback {
        // A skip runs action only for the splash type, and a success only for the inter-full type.
        // Any failure always runs action.
        override fun skip(type: Int) {
            // type tells which of the two ad kinds the presenter chose to show.
            if (type == BestInterFullSplashAdPresenter.AD_TYPE_SPLASH) {
                action?.invoke()
            }
        }

        override fun onSuccess(type: Int,msg: String?) {
            if (type == BestInterFullSplashAdPresenter.AD_TYPE_INTER_FULL) {
                action?.invoke()
            }
        }

        override fun onFail(type: Int) {
            action?.invoke()
        }
    }, isForce)
}
