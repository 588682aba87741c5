/*
 * Shows a centered popup that outside taps and the back key do not close. It displays two integer
 * values through data binding and runs an optional callback when continue is tapped. The
 * companion's show() ignores a null activity and dismisses any popup still showing. It then builds
 * one as wide as the screen less 40 dp and remembers it until onDismiss clears the reference.
 * onCreate binds the layout and hands it the click handler and both values.
 */
package com.garrilix.group.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import androidx.databinding.DataBindingUtil
import com.garrilix.group.R
import com.garrilix.group.databinding.ChatGroupDialogMoneyWithdrawTipBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import unnamed.LogUtil
import unnamed.ScreenUtil

/**
 * 提现页弹窗
 */
@SuppressLint("ViewConstructor")
class ChatGroupMoneyWithdrawTipDialog private constructor(
    activity: Activity,
    private val primaryValue: Int?,
    private val secondaryValue: Int?,
    private val continueListener: (() -> Unit)?
) : CenterPopupView(activity) {

    companion object {
        /**
         * Inside the companion, this is the companion object, so TAG is its simple name,
         * Companion, not the dialog class name.
         */
        private val TAG = this::class.simpleName
        private var currentView: BasePopupView? = null

        fun show(
            activity: Activity?,
            primaryValue: Int? = 0,
            secondaryValue: Int? = 0,
            continueListener: (() -> Unit)? = null
        ) {
            if (activity == null) {
                return
            }
            if (currentView != null && currentView!!.isShow) {
                currentView!!.dismiss()
            }
            val builder = XPopup.Builder(activity)
            builder.hasStatusBarShadow(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .shadowBgColor(Color.parseColor("#B3000000"))
                .popupWidth(ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 40f))
            val exchangeTipDialog = ChatGroupMoneyWithdrawTipDialog(activity, primaryValue, secondaryValue, continueListener)
            builder.asCustom(exchangeTipDialog)
            exchangeTipDialog.show()
            currentView = exchangeTipDialog
        }
    }

    private var binding: ChatGroupDialogMoneyWithdrawTipBinding? = null

    override fun getImplLayoutId(): Int {
        return R.layout.chat_group_dialog_money_withdraw_tip
    }

    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)
        binding?.run {
            handler = ContinueClickHandler()
            // These values may be null because show() passes the callers' Int? arguments through.
            // Omitted arguments default to 0.
            primaryValue = this@ChatGroupMoneyWithdrawTipDialog.primaryValue
            secondaryValue = this@ChatGroupMoneyWithdrawTipDialog.secondaryValue
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Not held past its close, so the companion does not keep the activity alive.
        if (currentView === this) currentView = null
    }

    inner class ContinueClickHandler {
        fun onClick() {
            LogUtil.d(TAG, "continue_take_red")
            // The callback runs before dismiss(), so it executes while this popup is still
            // showing.
            continueListener?.invoke()
            dismiss()
        }
    }
}
