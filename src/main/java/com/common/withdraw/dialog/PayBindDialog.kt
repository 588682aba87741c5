/*
 * Centered popup that tells the user the chosen payout account is not bound yet. Its icon and
 * texts are picked by payType, where 2 selects one option and any other value selects the other.
 * Cancel runs the optional cancel callback and bind passes payType to onPayTypeChosen; both then
 * dismiss.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBindPayBinding
import com.garrilix.common.app.AppGlobalState
import com.lxj.xpopup.core.CenterPopupView
import unnamed.PayTextUtil
import unnamed.ScreenUtil

@SuppressLint("ViewConstructor")
class PayBindDialog(activity: Activity, private val payType: Int,
    private val onPayTypeChosen: (Int) -> Unit,private val onCancelCallback: (() -> Unit)? = null) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_bind_pay
    }

    override fun getMaxWidth(): Int {
        // The popup may grow to the full screen width.
        return ScreenUtil.getScreenWidth(AppGlobalState.appContext)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        DataBindingUtil.bind<DialogWithdrawBindPayBinding>(contentView)?.apply {
            // Any payType other than 2 shows the WeChat icon and text, in the title and body
            // alike.
            payIconIv.setImageResource(if (payType == 2) R.mipmap.withdraw_zfb else R.mipmap.withdraw_wx)
            titleTv.text = "${if (payType == 2) "${PayTextUtil.getAlipayPrefix()}宝" else "微信"}${PayTextUtil.getActionText()}失败"
            contentTv.text = "你的账号当前还未绑定${if (payType == 2) "${PayTextUtil.getAlipayPrefix()}宝" else "微信"} \n绑定成功后方可${PayTextUtil.getWithdrawText()}～"

            cancelBtn.setOnClickListener { onCancelClick(it) }
            bindBtn.setOnClickListener { onConfirmClick(it) }
        }
    }

    private fun onCancelClick(v: View) {
        // The callback runs before dismiss, and a null cancel callback only dismisses.
        onCancelCallback?.invoke()
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        onPayTypeChosen(payType)
        dismiss()
    }
}
