/*
 * Centered popup for choosing between two payout options; it reports 2 or 1 on confirm and 0 on
 * close. payType starts at 2, and onCreate shows that choice as selected. Each select method then
 * keeps payType, the row selection and the check icons in step.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeBinding
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class WithdrawSelectPayTypeDialog(activity: Activity,
    userMoney: Double,
    private val resultCallback: (Int) -> Unit
) : CenterPopupView(activity) {

    /**
     * The starting value of 2 matches the alipay row that onCreate marks as selected.
     */
    var payType: Int = 2
    private fun selectWechat(binding: DialogWithdrawSelectPayTypeBinding, v: View) {
        payType = 1
        // The selected flag and the check visibility are both switched, so only one row ever looks
        // chosen after a tap.
        binding.wechatLayout.isSelected = true
        binding.alipayLayout.isSelected = false
        binding.wechatCheckIv.visibility = View.VISIBLE
        binding.alipayCheckIv.visibility = View.GONE
    }

    private fun selectAlipay(binding: DialogWithdrawSelectPayTypeBinding, v: View) {
        payType = 2
        binding.alipayLayout.isSelected = true
        binding.wechatLayout.isSelected = false
        binding.alipayCheckIv.visibility = View.VISIBLE
        binding.wechatCheckIv.visibility = View.GONE
    }

    private fun onConfirmClick(v: View) {
        // The popup is dismissed before the callback: a payType of 2 is reported as 2, and any
        // other value as 1.
        if (payType == 2) {
            dismiss()
            resultCallback(2)
        } else {
            dismiss()
            resultCallback(1)
        }
    }

    private fun onCancelClick(v: View) {
        dismiss()
        // Closing reports 0, which no payment choice uses.
        resultCallback(0)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_select_pay_type
    }

    override fun onCreate() {
        super.onCreate()
        DataBindingUtil.bind<DialogWithdrawSelectPayTypeBinding>(contentView)?.apply {
            closeIv.setOnClickListener { onCancelClick(it) }
            // Both rows are set selected and wechat is then cleared, leaving only the alipay row
            // selected with its check shown.
            wechatLayout.isSelected = true
            alipayLayout.isSelected = true

            wechatLayout.isSelected = false
            alipayCheckIv.visibility = View.VISIBLE


            // The bound view is passed to the select methods so that they can update both rows.
            wechatLayout.setOnClickListener { selectWechat(this, it) }
            alipayLayout.setOnClickListener { selectAlipay(this, it) }
            confirmBtn.setOnClickListener { onConfirmClick(it) }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        Log.e("dialogdebug", "onDestroy---")

    }

    override fun onDismiss() {
        super.onDismiss()
        Log.e("dialogdebug", "onDismiss---")

    }

    fun setChecked(checked: Boolean) {}

}
