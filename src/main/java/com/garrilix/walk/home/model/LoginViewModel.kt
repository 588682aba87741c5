/*
 * Makes the rta withdrawal request through WithdrawRepository and publishes the answer as
 * LiveData. Both callbacks write the same MutableLiveData, with null standing for a failure. They
 * also set answered, so observers that subscribe later can skip an answer that arrived before they
 * did.
 */
package com.garrilix.walk.home.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.WithdrawCoinBean
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.WithdrawRepository
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The signed-in user's one-off withdrawal of the config's rta_money. */
class LoginViewModel : BaseViewModel() {
    private val withdrawResult = MutableLiveData<WithdrawCoinBean?>()
    private var answered = false

    /** The answers of the withdrawals made after this call, each null when it failed. */
    fun getWithdrawResult(): LiveData<WithdrawCoinBean?> = MediatorLiveData<WithdrawCoinBean?>().apply {
        // MutableLiveData replays its last value to a newly added source. When an answer already
        // exists, the first delivery is that old value and gets dropped. For example, with
        // answered true, the first callback only clears stale. Each call returns a new mediator.
        var stale = answered
        addSource(withdrawResult) { if (stale) stale = false else value = it }
    }

    fun requestWithdraw() = WithdrawRepository.get(this).withdrawRta(object : NetworkResult.Callback<WithdrawCoinBean> {
        override fun onSuccess(data: WithdrawCoinBean?, code: Int, msg: String?) {
            answered = true
            withdrawResult.value = data
        }

        override fun onFail(flag: Boolean, errorCode: Int, msg: String?) {
            answered = true
            withdrawResult.value = null
        }
    })
}
