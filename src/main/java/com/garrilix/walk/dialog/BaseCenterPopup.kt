/*
 * Base for center popups that can carry a banner ad and report when they close. showBottomAd asks
 * the ad SDK for a banner express ad and places it in the given container. onDismiss runs the
 * popup's own handling first and then passes the close on to the optional listener.
 */
package com.garrilix.walk.dialog

import android.content.Context
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.bean.BottomADParam
import com.lxj.xpopup.core.CenterPopupView
import unnamed.LogUtil

/** A center popup that can show a banner ad at its bottom; dismissListener hears it close. */
open class BaseCenterPopup(context: Context?, private val dismissListener: (() -> Unit)?) : CenterPopupView(context) {

    /** Loads the banner ad that param asks for into container, unless ads are all closed. */
    fun showBottomAd(container: ViewGroup, param: BottomADParam) {
        if (!param.show || AppGlobalState.isCloseAllAd()) return
        val slot = AdSlot(param.codeId.ifEmpty { "banner" })
        TTAdNative(context).loadBannerExpressAd(slot, object : TTAdNative.LoadListener<TTNativeExpressAd> {
            override fun onLoad(ad: TTNativeExpressAd) {
                // The ad arrives asynchronously, so the popup may already be dismissed by then; in
                // that case the ad is dropped and not drawn into a gone view.
                if (!isDismiss) ad.showExpressAd(container, param.position)
            }

            // Load failures are only logged, and the popup simply shows without an ad.
            override fun onError(code: Int, message: String) = LogUtil.d("BaseCenterPopup", message)
        })
    }

    override fun onDismiss() {
        super.onDismiss()
        dismissListener?.invoke()
    }
}
