/*
 * Shows a top-positioned popup with a Lottie animation announcing money received in a chat group,
 * with the user's total and this gain bound into the layout. The companion's show() dismisses any
 * previous popup that is still showing, builds the new one through XPopup with outside touch and
 * back press ignored, and keeps it in currentPopup until onDismiss clears it. After the popup
 * appears, doAfterShow waits 100 ms and plays the animation at a speed chosen from the gained
 * amount. When the animation ends, the finish callback runs and the popup dismisses itself; a
 * withdraw click in the layout reaches the optional withdraw callback through
 * WithdrawClickHandler.
 */
package com.garrilix.group.chat_group.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import androidx.databinding.DataBindingUtil
import com.garrilix.group.R
import com.garrilix.group.databinding.ChatGroupDialogRedArrivedBinding
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PositionPopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.XPopup
import unnamed.BubbleHelper
import unnamed.EventUtil
import unnamed.LogUtil
import unnamed.PayTextUtil
import unnamed.StatusBarHelper
import unnamed.ScreenUtil
import unnamed.SpUtil
import unnamed.ViewConfig

/**
 * 聊天群红包到账弹窗
 */

@SuppressLint("ViewConstructor")
class ChatGroupRedArrivedDialog private constructor(
    private val activity: Activity,
    private val userMoney: String,
    private val getMoney: String,
    private val topPadding: Int,
    private val finishListener: () -> Unit,
    private val withdrawListener: (() -> Unit)?
) : PositionPopupView(activity) {

    companion object {
        /**
         * Shared by every instance of this class, so only the latest popup is tracked; it is read
         * and written from the main thread only.
         */
        private var currentPopup: BasePopupView? = null

        /**
         * 显示红包到账弹窗,在主线程调用
         * @param mUserMoney 用户金额
         * @param mGetMoney 本次获得的金额
         * @param topPadding 金额区域上间距，小于等于0时使用保存的值
         * @param finishListener 弹窗动画完成回调
         * @param withdrawListener 点击提现回调
         */
        fun show(activity: Activity?, mUserMoney: String, mGetMoney: String,
                 topPadding: Int,
                 finishListener: () -> Unit,
                 withdrawListener: (() -> Unit)? = null) {
            if (activity == null) return
            // A tracked popup that is no longer showing is not dismissed again; it is simply
            // replaced below.
            if (currentPopup != null && currentPopup?.isShow == true) {
                currentPopup?.dismiss()
            }
            val builder = XPopup.Builder(activity)
                .hasStatusBarShadow(false)
                .offsetY(0)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .shadowBgColor(Color.parseColor("#B3000000"))
                .popupPosition(PopupPosition.Top)

            // The withdraw wrapper is never null, so WithdrawClickHandler always has something to
            // call, and that call does nothing when the caller passed no withdraw listener.
            val dialog = ChatGroupRedArrivedDialog(
                activity = activity,
                userMoney = mUserMoney,
                getMoney = mGetMoney,
                topPadding = topPadding,
                finishListener = {
                    finishListener.invoke()
                },
                withdrawListener = {
                    withdrawListener?.invoke()
                }
            )
            // asCustom hands the builder's settings to the dialog, so it has to run before show().
            builder.asCustom(dialog)
            dialog.show()
            // Stored after show() so that the next show() call sees this dialog.
            currentPopup = dialog

        }

        /**
         * 开始动画并按本次获得金额设置速度
         */
        private fun startAnimationWithSpeed(dialog: ChatGroupRedArrivedDialog) {
            dialog.binding?.lottieView?.let { lottieView ->

                val speed = when {
                    // getMoney is parsed with toFloat, which throws NumberFormatException for text
                    // that is not a number; for example "0.5" gives 1.5, "2.5" gives 2.2 and "4"
                    // gives 3.0.
                    dialog.getMoney.toFloat()  <= 1f -> 1.5f // 0-1: 较慢
                    dialog.getMoney.toFloat()  > 1f && dialog.getMoney.toFloat()  < 4f -> 2.2f // 1-4: 中等
                    else -> 3.0f // 4及以上: 最快
                }
                lottieView.speed = speed

                LogUtil.log("ChatGroupRedArrivedDialog", "current_duration:" + lottieView.duration + "   speed:" + lottieView.speed + "  get_money:" + dialog.getMoney)
                lottieView.playAnimation()
            }

            // This sits outside the let, so the event is posted even when there is no binding or
            // animation view.
            EventUtil.post(EventUtil.current())

        }
    }

    /**
     * Stays null until onCreate binds the layout, and every use goes through safe calls, so
     * earlier calls do nothing.
     */
    private var binding: ChatGroupDialogRedArrivedBinding? = null

    override fun getImplLayoutId(): Int = R.layout.chat_group_dialog_red_arrived

    override fun doAfterShow() {
        super.doAfterShow()
        // 延迟0.1秒播放动画
        binding?.root?.postDelayed({
            startAnimationWithSpeed(this)
        }, 100)
    }

    override fun onCreate() {
        super.onCreate()
        // popupImplView is the view inflated from the layout id returned by getImplLayoutId.
        binding = DataBindingUtil.bind(popupImplView)

        // 设置动画结束监听器
        setupAnimationEndListener()

        binding?.apply {
            // 设置布局绑定器用于处理点击事件
            setWithdrawListener(WithdrawClickHandler())
            
            // 绑定用户金额和本次获得金额
            setUserMoney(this@ChatGroupRedArrivedDialog.userMoney)
            setGetMoney(this@ChatGroupRedArrivedDialog.getMoney)

            val statusBarHeight = StatusBarHelper.getStatusBarHeight(activity)
            // The fallback is the status bar height plus 5 dp in pixels, e.g. 72 + 15 = 87 at
            // density 3. A topPadding of zero or below makes the padding come from SpUtil under
            // this key with that fallback; any positive value such as 120 is used as is.
            val defaultTop = SpUtil.getInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", statusBarHeight + ScreenUtil.dp2px(activity,5f))

            // 动态设置 moneyRegion 的上间距
            moneyRegion.setPadding(0, if(topPadding<=0) SpUtil.getInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", defaultTop) else topPadding, 0, 0)
        }

        //========== bubble_style ==========
        BubbleHelper.attach(activity,binding?.redBackground, ViewConfig().apply {
            setSubtitle("聊天群" + PayTextUtil.getPrefix() + "动画弹窗底部")
        })

    }

    override fun onDismiss() {
        super.onDismiss()
        // Not held past its close, so the companion does not keep the activity alive.
        if (currentPopup === this) currentPopup = null
    }

    /**
     * 设置动画结束监听器
     */
    private fun setupAnimationEndListener() {
        // Added in onCreate, before any playAnimation call, so the end of the first run reaches
        // this listener.
        binding?.lottieView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The caller's callback runs before dismiss() is called on this dialog.
                finishListener()
                // dismiss() leads to onDismiss, which clears currentPopup if it still points here.
                dismiss()
            }
        })
    }

    /**
     * 提现点击处理类
     */
    inner class WithdrawClickHandler {
        /**
         * Reached through the handler set as the binding's withdrawListener rather than from
         * Kotlin code.
         */
        @Suppress("unused")
        fun onClick() {
            LogUtil.log("ChatGroupRedArrivedDialog", "dialog_click_withdraw")
            withdrawListener?.invoke()
        }
    }
}
