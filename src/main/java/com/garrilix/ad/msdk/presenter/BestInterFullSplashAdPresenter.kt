/*
 * Picks and shows either a splash ad or a full-screen interstitial, whichever reports the higher
 * ecpm, then reports the outcome through AdShowCallback. showBestAd runs the work in a coroutine.
 * It always loads the splash ad first. When mixing is on, it then loads the interstitial behind a
 * loading dialog, reads both ecpm values and compares them. The chosen ad is shown on the main
 * thread, and each listener event is forwarded to the caller on Dispatchers.Main. Splash ads are
 * drawn in a reusable full-window FrameLayout appended to the activity's decor view.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.get
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.dialog.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hgj.jetpackmvvm.ext.view.gone
import unnamed.ActivityUtil
import unnamed.AppConfigManager
import unnamed.ClickUtils
import unnamed.LogUtil
import unnamed.SingletonHolder

/**
 * 优选开屏以及插全屏广告逻辑处理器
 */
class BestInterFullSplashAdPresenter private constructor(activity: Activity) {
    private val TAG: String = this::class.java.simpleName

    /**
     * SupervisorJob keeps a failing load or show coroutine from cancelling the scope, so later
     * showBestAd calls can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Both loaders are built once from the constructor activity, while each showBestAd call passes
     * its own activity to their load and show methods.
     */
    private val interFullPresenter = LoaderInterFullPresenter(activity)
    private val splashPresenter = LoaderSplashPresenter(activity)
    /**
     * Only touched from Dispatchers.Main through showLoadingDialog and shutDialog, so at most one
     * dialog is tracked at a time.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Only onSuccess must be implemented; the other events default to no-ops. adType is one of the
     * AD_TYPE_* constants.
     */
    interface AdShowCallback {
        fun onSuccess(adType: Int,ecpm:String?)
        fun onShow(adType: Int) {}
        fun onFail(adType: Int) {}
        fun skip(adType: Int) {}
    }

    fun showBestAd(
        activity: Activity,
        modelType: String,
        isMix: Boolean?,
        callback: AdShowCallback
    ) {
        Log.d(
            TAG,
            "showBestAd() called with: activity = $activity, modelType = $modelType, callback = $callback"
        )
        // Rapid repeat calls return here without invoking any callback, so the caller gets no
        // event for a throttled click.
        if (!ClickUtils.canClick()) {
            LogUtil.i(TAG, "点击太快")
            return
        } else {
            LogUtil.i(
                TAG,
                "JlApp.mApp.isCloseAllAd =" +
                        "${AppGlobalState.isCloseAllAd()}\n" +
                        "AppConfigManager.config.adQbspSwitch=${AppConfigManager.config.adQbspSwitch}\n" +
                        "AppConfigManager.config.isUse_mix_ad=${AppConfigManager.config.isUse_mix_ad}\n" +
                        "AppConfigManager.config.rewardGoldAdSwitch=${AppConfigManager.config.rewardGoldAdSwitch}"
            )

        }

        // With ads disabled the caller hears onSuccess synchronously on its own thread, with
        // AD_TYPE_UNKNOWN and an ecpm of "0".
        if (AppGlobalState.isCloseAllAd()) {
            LogUtil.i(TAG, "广告都关闭了 call callback.success(AD_TYPE_UNKNOW,\"0\")")
            callback.onSuccess(AD_TYPE_UNKNOWN,"0")
            return
        }
        scope.launch(Dispatchers.Default) {
            // -1.0 marks "no usable ecpm". It stays that way whenever isMix is not true, because
            // both values are only read in the mix branch.
            var interFullEcpm = -1.0
            var splashEcpm = -1.0
            Log.e(TAG, "isMix: $isMix")
            // The splash load is awaited before the interstitial load starts, so the two loads run
            // one after the other, not in parallel.
            val splashDeferred = async(Dispatchers.Default) {
                splashPresenter.loadSplashAd(activity)
            }
            // 拉取ecpm更高的广告去展示
            val splashBestEcpmAd = splashDeferred.await()
            var interFullAd: TTFullScreenVideoAd? = null
            if (isMix == true) {
                // The dialog must be created and shown on the main thread, so the coroutine
                // switches there and back around it.
                withContext(Dispatchers.Main) {
                    showLoadingDialog(activity)
                }
                interFullPresenter.setAdType(AD_TYPE_INTER_FULL)
                val interFullDeferred = async(Dispatchers.Default) {
                    interFullPresenter.loadInterFullAd(activity)
                }
                interFullAd = interFullDeferred.await()
                Log.d(TAG, "interFullAd = $interFullAd")
                withContext(Dispatchers.Main) {
                    shutDialog()
                }
                if (interFullAd != null) {
                    try {
                         // showEcpm is tried first, and bestEcpm only when it is missing or not
                         // numeric. For example, a showEcpm of "abc" gives -1.0, so bestEcpm "8.5"
                         // is used. Any exception during the lookup leaves -1.0.
                         interFullEcpm = (interFullAd?.mediationManager?.showEcpm?.ecpm?.toDoubleOrNull()
                             ?: -1.0)
                        if(interFullEcpm==-1.0){
                            interFullEcpm = (interFullAd?.mediationManager?.bestEcpm?.ecpm?.toDoubleOrNull()
                                ?: -1.0)
                        }
                    } catch (e: Throwable) {
                         interFullEcpm = -1.0
                    }
                }
                if (splashBestEcpmAd != null) {
                    try {
                        splashEcpm = (splashBestEcpmAd?.mediationManager?.showEcpm?.ecpm?.toDoubleOrNull()
                            ?: -1.0)
                        if(splashEcpm==-1.0){
                            splashEcpm = (splashBestEcpmAd?.mediationManager?.bestEcpm?.ecpm?.toDoubleOrNull()
                                ?: -1.0)
                        }
                    } catch (e: Throwable) {
                        splashEcpm = -1.0
                    }
                }
                Log.e(
                    TAG,
                    "splashAd: $splashBestEcpmAd->$splashEcpm, interFull: $interFullAd->$interFullEcpm"
                )

                // When neither ad loaded, the caller gets a single onFail(AD_TYPE_UNKNOWN) and
                // nothing is shown.
                if (interFullAd == null && splashBestEcpmAd == null) {
                    withContext(Dispatchers.Main) {
                        callback.onFail(AD_TYPE_UNKNOWN)
                    }
                    return@launch
                }
            }

            Log.e(
                TAG,
                "splashAd: $splashBestEcpmAd->$splashEcpm, interFull: $interFullAd->$interFullEcpm"
            )
            // Splash is shown only when its ecpm is strictly higher, or when isMix is not true (no
            // inter-full ad was loaded). Equal values, including both at -1.0, go to the inter-full branch.
            if (splashEcpm > interFullEcpm || isMix != true) {
                Log.d(TAG, "展示开屏")
                withContext(Dispatchers.Main) {
                    // 初始化开屏容器
                    val adContainer: FrameLayout =
                        obtainSplashContainer(activity)
                    // The container is created gone, so it must be made visible before the splash
                    // view is added into it.
                    adContainer.visibility = View.VISIBLE
                    splashPresenter.showSplashAd(
                        adContainer,
                        modelType,
                        object : LoaderSplashPresenter.SplashAdListener {
                            override fun success() {
                                scope.launch(Dispatchers.Main) {
                                    // Reports the splash ad's showEcpm string as-is, without the
                                    // bestEcpm fallback used for the comparison, so it can be
                                    // null.
                                    val ecpm = splashBestEcpmAd?.mediationManager?.showEcpm?.ecpm
                                    callback.onSuccess(AD_TYPE_SPLASH,ecpm)
                                }

                            }

                            override fun fail() {
                                scope.launch(Dispatchers.Main) {
                                    // Hiding the container uncovers the activity content that the
                                    // white full-window container was covering.
                                    adContainer.visibility = View.GONE
                                    callback.onFail(AD_TYPE_SPLASH)
                                }
                            }

                            override fun skip() {
                                adContainer.visibility = View.GONE
                                scope.launch(Dispatchers.Main) {
                                    callback.skip(AD_TYPE_SPLASH)
                                }
                            }
                        })
                }
            } else {
                Log.d(TAG, "展示插全屏")
                withContext(Dispatchers.Main) {
                    interFullPresenter.showInterFullAd(
                        activity,
                        modelType,
                        object : LoaderInterFullPresenter.InterFullAdListener {
                            override fun onAdClose() {
                                scope.launch(Dispatchers.Main) {
                                    // Success for the interstitial is reported when it closes, not
                                    // when it appears; onAdShow is forwarded separately as onShow.
                                    val ecpm = interFullAd?.mediationManager?.showEcpm?.ecpm
                                    callback.onSuccess(AD_TYPE_INTER_FULL,ecpm)
                                }
                            }

                            override fun onAdShow() {
                                scope.launch(Dispatchers.Main) {
                                    callback.onShow(AD_TYPE_INTER_FULL)
                                }
                            }

                            override fun onAdFail() {
                                scope.launch(Dispatchers.Main) {
                                    callback.onFail(AD_TYPE_INTER_FULL)
                                }
                            }

                        })
                }
            }
        }
    }

    /**
     *  为开屏广告生成广告容器，已存在时复用并清空
     */
    private fun obtainSplashContainer(activity: Activity): FrameLayout {
        // Only the topmost child is checked, so a container that another view was added above is
        // not found, and a new one is stacked on top.
        val decorView = activity.window.decorView as FrameLayout
        val lastChild: View? =
            if (decorView.childCount > 0) decorView[decorView.childCount - 1] else null
        if (lastChild is FrameLayout && lastChild.tag == "MixSplashContainer") {
            LogUtil.i(TAG, "this activity exists before splash container")
            // Reuse clears the views from a previous splash so only the new ad is shown.
            lastChild.removeAllViews()
            return lastChild
        }
        LogUtil.i(TAG, "this activity do not exists before splash container")
        val mSplashContainer = FrameLayout(activity)
        mSplashContainer.tag = "MixSplashContainer"
        // The size comes from the decor view's current dimensions, e.g. 1080 by 2340 pixels,
        // rather than from MATCH_PARENT.
        val params = FrameLayout.LayoutParams(decorView.width, decorView.height)
        mSplashContainer.setBackgroundColor(Color.WHITE)
        mSplashContainer.gone()
        // It is appended last, so it draws above the existing content and becomes the lastChild
        // found on the next call.
        decorView.addView(mSplashContainer, params)
        return mSplashContainer
    }

    private fun shutDialog() {
        // Dismiss failures are swallowed, and the field is cleared anyway so a later
        // showLoadingDialog starts fresh.
        try {
            loadingDialog?.dismissDialog()
        } catch (e: Throwable) {

        }
        loadingDialog = null
        LogUtil.i(TAG, "shutDialog onDismiss")
    }

    private fun showLoadingDialog(activity: Activity) {
        LogUtil.i(TAG, "initDialog show 0")
        // A dead activity skips the dialog entirely, and the existing loadingDialog reference is
        // left untouched.
        if (!ActivityUtil.isActivityAlive(activity)) {
            return
        }
        try {
            // Any earlier dialog is dismissed before the new one replaces it, so only one is on
            // screen at a time.
            loadingDialog?.dismissDialog()
            loadingDialog =
                LoadingDialog(
                    activity,
                    "加载中,请稍候...",
                    false,
                    true
                )

        } catch (e: Throwable) {
            // If construction throws, the field is null and the show() below does nothing.
            loadingDialog = null
        }
        loadingDialog?.show()

    }

    /**
     * The companion supplies the SingletonHolder, built from the private constructor, and the
     * AD_TYPE_* values passed to AdShowCallback.
     */
    companion object : SingletonHolder<BestInterFullSplashAdPresenter, Activity>(::BestInterFullSplashAdPresenter) {
        const val AD_TYPE_UNKNOWN = 0
        const val AD_TYPE_SPLASH = 1
        const val AD_TYPE_INTER_FULL = 2
    }
}
