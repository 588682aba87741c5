/*
 * Sends a withdraw request for a TxInfoBean's money through this view model's WithdrawRepository.
 * It reports the outcome with a toast and a fixed series of integer codes to one callback.
 * withdrawWithVideo and withdrawDirect differ only in the video flag sent. Clearing the view model
 * cancels its pending requests, so no callback fires after that.
 */
package com.common.withdraw.tixian

import com.garrilix.common.bean.WithdrawCoinBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.WithdrawRepository
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Base of the withdraw view models: withdraws a TxInfoBean's amount and tells the callback how it
 * goes, as AD_SHOWN, TIP_SHOWN, then NOT_PENDING and LOADED (the ecpm argument stays null).
 */
open class WithdrawBaseViewModel : BaseViewModel() {
    /**
     * Only the last callback set is kept; with none set, outcomes show only as toasts.
     */
    private var callback: ((adType: Int, ecpm: String?) -> Unit)? = null

    fun setCallback(callback: (adType: Int, ecpm: String?) -> Unit) {
        this.callback = callback
    }

    /** Withdraws once the video task is done. */
    fun withdrawWithVideo(txInfoBean: TxInfoBean) = withdraw(txInfoBean, true)

    fun withdrawDirect(txInfoBean: TxInfoBean) = withdraw(txInfoBean, false)

    private fun withdraw(txInfoBean: TxInfoBean, video: Boolean) {
        WithdrawRepository.get(this).withdraw(txInfoBean.money, video, object : NetworkResult.Callback<WithdrawCoinBean> {
            override fun onSuccess(data: WithdrawCoinBean?, code: Int, msg: String?) {
                // AD_SHOWN is sent only for a successful video withdrawal, and before the done
                // codes.
                if (video) callback?.invoke(AD_SHOWN, null)
                done("提现成功：${data?.money}元")
            }

            // A failure with no message falls back to a fixed text. Failures never send AD_SHOWN.
            override fun onFail(flag: Boolean, errorCode: Int, msg: String?) = done(msg ?: "提现失败")
        })
    }

    /**
     * Every outcome ends here, so TIP_SHOWN, NOT_PENDING and LOADED always follow the toast, in
     * that order.
     */
    private fun done(tip: String) {
        ToastHelper.showToast(tip)
        callback?.invoke(TIP_SHOWN, null)
        callback?.invoke(NOT_PENDING, null)
        callback?.invoke(LOADED, null)
    }

    /** Cancels this view model's pending withdraw calls. */
    open fun clear() = WithdrawRepository.get(this).cancelAll()

    override fun onCleared() {
        super.onCleared()
        clear()
    }

    companion object {
        /** The videos a withdrawal needs were watched. */
        const val AD_SHOWN = 5
        const val TIP_SHOWN = 6
        const val NOT_PENDING = 7
        const val LOADED = 8
    }
}
