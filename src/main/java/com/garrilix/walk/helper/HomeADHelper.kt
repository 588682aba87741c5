/*
 * Top-level helpers decide whether the home screen shows an ad or dialog, based on ad flags in
 * AppConfigManager.config. Each function logs its flag, returns false when it skips and true once
 * it has asked AdDisplayUtil to show something. Functions that take an action run it right away
 * when they skip; otherwise the action runs later from the ad or dialog callbacks, so callers
 * should not run it again after a true result. showHomeRewardResult keeps a call counter in
 * SpUtil, so its result depends on earlier calls.
 */
@file:JvmName("HomeADHelper")

package com.garrilix.walk.helper

import android.app.Activity
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter
import unnamed.AdDisplayUtil
import unnamed.AppConfigManager
import unnamed.LogUtil
import unnamed.PayTextUtil
import unnamed.SpUtil

private val TAG = "HomeADHelper"


    //新人、未记录KEY_NEW_USER_RED且is_view_nuser_red为1时弹提示框，回调后执行action（ad_xrhbqccp为0直接执行）
    fun showCQPBeforeNewerRed(mActivity: Activity, action: () -> Unit):Boolean{
        // isNew is null when config or userData is missing, and the check below treats that the
        // same as a user who is not new.
        val isNew = AppConfigManager.config?.userData?.isNew
        LogUtil.d(TAG, "ad_config:ad_xrhbqccp=${AppConfigManager.config?.ad_xrhbqccp} isNew=${isNew}")
        // A null config compares unequal to 0, so only an explicit 0 skips here; a missing config
        // goes on to the next checks.
        if (AppConfigManager.config?.ad_xrhbqccp == 0){
            action.invoke()
            return false
        }

        if (isNew == null || isNew != 1){
            action.invoke()
            return false
        }

        // A stored true skips the dialog; this function only reads the key and never writes it.
        val isNewUserRed = SpUtil.getBoolean("KEY_NEW_USER_RED", false)
        // The flag is compared as the string "1", so any other value, including null, skips the
        // dialog.
        if (isNewUserRed || "1" != AppConfigManager.config.is_view_nuser_red){
            action.invoke()
            return false
        }

        // Both dialog callbacks run action, so the caller's next step follows whichever callback
        // fires.
        AdDisplayUtil.showTipDialog(mActivity,"新人${PayTextUtil.getPayLabel()}前", null,
            { action.invoke() }, { action.invoke() })

        // True means action has been handed to the dialog and has not run yet.
        return true
    }

    //弹关闭新人插屏，结束后执行action（ad_ggxrhbhc0sjl为0直接执行）
    fun showCloseNewUserAd(mActivity: Activity, action: () -> Unit):Boolean{
        LogUtil.d(TAG, "ad_config:ad_ggxrhbhc0sjl=${AppConfigManager.config?.ad_ggxrhbhc0sjl}")
        // As above, a null config does not count as 0, so the ad is still requested.
        if (AppConfigManager.config?.ad_ggxrhbhc0sjl == 0){
            action.invoke()
            return false
        }

        // The skip, success and failure callbacks all run action, so the flow goes on whether or
        // not an ad is shown.
        AdDisplayUtil.showInterAd(mActivity,"关闭新人${PayTextUtil.getPayLabel()}", BestInterFullSplashAdPresenter.AD_TYPE_INTER_FULL, isForce = false, callback = object : BestInterFullSplashAdPresenter.AdShowCallback{
            override fun skip(type: Int) { action.invoke() }

            override fun onSuccess(type: Int, msg: String?) {
                action.invoke()
            }

            override fun onFail(type: Int) {
                action.invoke()
            }
        })
        // True only means the ad was requested; action runs from a callback.
        return true
    }

    //弹新人0s跳插屏（ad_lxrhbjlorqdjlorksptxc0sjl为0不弹）
    fun showNewUserSkipAd(mActivity: Activity):Boolean{
        LogUtil.d(TAG, "ad_config:ad_lxrhbjlorqdjlorksptxc0sjl=${AppConfigManager.config?.ad_lxrhbjlorqdjlorksptxc0sjl}")
        // No action is taken, so the result is only whether the ad was requested.
        if (AppConfigManager.config?.ad_lxrhbjlorqdjlorksptxc0sjl == 0){
            return false
        }

        AdDisplayUtil.showInterAd(mActivity,"${PayTextUtil.getPrefix()}新人${PayTextUtil.getPayLabel()}0s跳", BestInterFullSplashAdPresenter.AD_TYPE_INTER_FULL, false, false)

        return true

    }

    //按position弹插屏（ad_bsjlc0sjl为0不弹）
    fun showPositionAd(mActivity: Activity, position:String):Boolean{
        LogUtil.d(TAG, "ad_config:ad_bsjlc0sjl=${AppConfigManager.config?.ad_bsjlc0sjl}")
        if (AppConfigManager.config?.ad_bsjlc0sjl == 0){
            return false
        }

        AdDisplayUtil.showInterAd(mActivity,position, BestInterFullSplashAdPresenter.AD_TYPE_INTER_FULL, false, false)
        return true

    }

    //按position弹插屏（ad_djwxhbiconc0sjl为0不弹）
    fun showIconPositionAd(mActivity: Activity, position:String):Boolean{
        LogUtil.d(TAG, "ad_config:ad_djwxhbiconc0sjl=${AppConfigManager.config?.ad_djwxhbiconc0sjl}")
        if (AppConfigManager.config?.ad_djwxhbiconc0sjl == 0){
            return false
        }

        AdDisplayUtil.showInterAd(mActivity,position, BestInterFullSplashAdPresenter.AD_TYPE_INTER_FULL, false, false)
        return true

    }

    //累计次数达到ad_mxcgbjltcccp时弹结果弹窗并清零计数
    fun showHomeRewardResult(mActivity: Activity):Boolean{
        // A missing config or flag gives 0, and any value of 0 or below turns the feature off.
        val count = AppConfigManager.config?.ad_mxcgbjltcccp ?: 0
        LogUtil.d(TAG, "ad_config:ad_mxcgbjltcccp=$count")
        if (count <= 0){
            return false
        }
        var showAd = false
        // Example with count 3: calls store 1, then 2; the third call reaches 3, shows the dialog
        // and resets the counter, so the dialog appears on every third call.
        val showCount = SpUtil.getInt("close_home_reward_result_count", 0) + 1
        if (showCount >= count ){
            showAd = true
            AdDisplayUtil.showResultDialog(mActivity, "关闭首页${PayTextUtil.getPaySuffix()}结果弹窗")
            // Resetting to 0 starts the next cycle from scratch.
            SpUtil.putInt("close_home_reward_result_count", 0)
        }else{
            SpUtil.putInt("close_home_reward_result_count", showCount)
        }

        return showAd
    }

    fun showCloseSignInAd(mActivity: Activity, action: () -> Unit):Boolean{
        LogUtil.d(TAG, "ad_config:ad_ggqdjltchc0sjl=${AppConfigManager.config?.ad_ggqdjltchc0sjl}")
        if (AppConfigManager.config?.ad_ggqdjltchc0sjl == 0){
            action.invoke()
            return false
        }

        // This uses the same callback pattern as showCloseNewUserAd, so action always follows the
        // ad request.
        AdDisplayUtil.showInterAd(mActivity,"关闭签到${PayTextUtil.getPaySuffix()}", BestInterFullSplashAdPresenter.AD_TYPE_INTER_FULL, isForce = false, callback = object : BestInterFullSplashAdPresenter.AdShowCallback{
            override fun skip(type: Int) { action.invoke() }

            override fun onSuccess(type: Int, msg: String?) {
                action.invoke()
            }

            override fun onFail(type: Int) {
                action.invoke()
            }
        })
        return true
    }

    fun showSignInSkipAd(mActivity: Activity):Boolean{
        // This shares its flag with showNewUserSkipAd, so setting that one flag to 0 turns off
        // both skip ads.
        LogUtil.d(TAG, "ad_config:ad_lxrhbjlorqdjlorksptxc0sjl=${AppConfigManager.config?.ad_lxrhbjlorqdjlorksptxc0sjl}")
        if (AppConfigManager.config?.ad_lxrhbjlorqdjlorksptxc0sjl == 0){
            return false
        }

        AdDisplayUtil.showInterAd(mActivity,"${PayTextUtil.getPrefix()}签到${PayTextUtil.getPaySuffix()}0s跳", BestInterFullSplashAdPresenter.AD_TYPE_INTER_FULL, false, false)

        return true

    }
