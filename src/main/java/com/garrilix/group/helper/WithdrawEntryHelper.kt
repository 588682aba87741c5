/*
 * Runs the withdraw flow on one shared instance. open checks the envelope count, then a pay-type
 * dialog leads to withdraw, which posts chat/withdraw. A NOT_BOUND answer opens a bind dialog
 * whose confirm posts chat/bind_pay and then calls withdraw again with the same callbacks, so the
 * flow can go round more than once.
 */
package com.garrilix.group.helper

import android.app.Activity
import androidx.fragment.app.Fragment
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpClient
import com.lxj.xpopup.XPopup
import unnamed.KeyWordsUtils
import unnamed.PayTextUtil
import unnamed.ResultWrapper

/**
 * Withdraws the user's money once totalNum envelopes are taken: the pay type is chosen, an unbound
 * account is bound first, and the success dialog shows the amount. onRefresh runs after a withdraw.
 */
class WithdrawEntryHelper private constructor() {
    private class WithdrawResult(val money: String? = null)

    fun open(activity: Activity, host: Fragment, userMoney: Double, totalNum: Int, lqNum: Int, onRefresh: () -> Unit) {
        if (lqNum < totalNum) {
            // With totalNum 10 and lqNum 7, the toast asks for 3 more and nothing else happens.
            ToastHelper.show("再打开${totalNum - lqNum}个${KeyWordsUtils.redPacket()}即可${PayTextUtil.getWithdrawText()}")
            return
        }
        /**
         * A payType of 0 from the dialog starts no request.
         */
        XPopup.Builder(activity).asCustom(WithdrawSelectPayTypeDialog(activity, userMoney) { payType ->
            if (payType != 0) withdraw(activity, host, payType, onRefresh)
        }).show()
    }

    private fun withdraw(activity: Activity, host: Fragment, payType: Int, onRefresh: () -> Unit) {
        HttpClient.post<WithdrawResult>("chat/withdraw", mapOf("pay_type" to payType), ResultWrapper({
            // If the fragment is no longer added when the answer comes, the result is dropped
            // without refreshing or showing anything.
            if (!host.isAdded) return@ResultWrapper
            onRefresh()
            val account = if (payType == 2) "${PayTextUtil.getAlipayPrefix()}宝" else "微信"
            // The dialog gets the amount as a float, 0 when money is null or not a number, while
            // its message uses the raw string.
            XPopup.Builder(activity).asCustom(WithdrawSuccessNewDialog(activity, it.money?.toFloatOrNull() ?: 0f,
                payType, "${it.money}元已转入你的${account}", account) {}).show()
        }) { code, msg ->
            if (!host.isAdded) return@ResultWrapper
            if (code == NOT_BOUND) {
                XPopup.Builder(activity).asCustom(PayBindDialog(activity, payType, { bind(activity, host, it, onRefresh) })).show()
            } else {
                msg?.let { ToastHelper.show(it) }
            }
        })
    }

    private fun bind(activity: Activity, host: Fragment, payType: Int, onRefresh: () -> Unit) {
        HttpClient.post<Boolean>("chat/bind_pay", mapOf("pay_type" to payType), ResultWrapper({
            // On success, the withdraw is tried again with the newly bound pay type.
            withdraw(activity, host, payType, onRefresh)
        }))
    }

    companion object {
        private const val NOT_BOUND = 1010
        private val INSTANCE = WithdrawEntryHelper()

        fun instance() = INSTANCE
    }
}
