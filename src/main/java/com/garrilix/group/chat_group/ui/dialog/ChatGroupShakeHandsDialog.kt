/*
 * Shows a chat-group handshake popup that plays a Lottie animation once and then closes itself.
 * The companion's show() dismisses any previous popup that is still showing, builds the new one
 * through XPopup with outside touch and back press ignored, and keeps it in currentPopup until
 * onDismiss clears it. 100 ms after the popup appears, startAnimation records a time with
 * ShakeHelper and plays the animation. When the animation ends, the finish callback runs first and
 * the popup then dismisses itself.
 */
package com.garrilix.group.chat_group.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import androidx.databinding.DataBindingUtil
import com.garrilix.group.R
import com.garrilix.group.databinding.ChatGroupDialogShakeHandsBinding
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.XPopup
import unnamed.ShakeHelper

/**
 * 聊天群内握手弹窗
 */
@SuppressLint("ViewConstructor")
class ChatGroupShakeHandsDialog private constructor(
    activity: Activity,
    private val finishListener: () -> Unit
) : BottomPopupView(activity) {

    companion object {
        /**
         * Shared by every instance, so only the most recently shown handshake popup is tracked.
         */
        private var currentPopup: BasePopupView? = null

        /**
         * 显示握手弹窗，在主线程调用
         * @param finishListener 弹窗动画完成回调
         */
        fun show(activity: Activity?, finishListener: () -> Unit) {
            if (activity == null) return
            // A tracked popup that has already closed is left alone and just replaced below.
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

            // The caller's listener is wrapped, and the wrapper runs it when the animation ends.
            val dialog = ChatGroupShakeHandsDialog(activity) {
                finishListener.invoke()
            }
            builder.asCustom(dialog)
            dialog.show()

            // Stored after show() so that the next show() call sees this dialog.
            currentPopup = dialog
        }

        /**
         * 开始Lottie动画
         */
        private fun startAnimation(dialog: ChatGroupShakeHandsDialog) {
            // The time is recorded before the view check, so it is recorded even if there is no
            // binding.
            ShakeHelper.record(ShakeHelper.currentTime())
            dialog.binding?.lottieView?.let { lottieView ->
                lottieView.playAnimation()
            }
        }
    }

    /**
     * Null until onCreate; uses go through safe calls, so nothing plays before binding.
     */
    private var binding: ChatGroupDialogShakeHandsBinding? = null

    override fun getImplLayoutId(): Int = R.layout.chat_group_dialog_shake_hands

    override fun doAfterShow() {
        super.doAfterShow()
        // 延迟0.1秒播放动画
        binding?.root?.postDelayed({
            startAnimation(this)
        }, 100)
    }

    override fun onCreate() {
        super.onCreate()
        // Binds the view inflated from getImplLayoutId; the end listener is attached right after.
        binding = DataBindingUtil.bind(popupImplView)

        // 设置动画结束监听器
        setupAnimationEndListener()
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
        binding?.lottieView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The caller's callback runs before dismiss() is called on this dialog.
                finishListener()
                // dismiss() leads to onDismiss, which releases currentPopup if it still points
                // here.
                dismiss()
            }
        })
    }
}
