package com.garrilix.walk.home.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.WithdrawCoinBean
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.WithdrawRepository
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The signed-in user's one-off withdrawal of the config's rta_money. */
class LoginViewModel : BaseViewModel() {
    private val withdrawResult = MutableLiveData<WithdrawCoinBean?>()

    /** The withdrawal's answer, or null when it failed. */
    fun getWithdrawResult(): LiveData<WithdrawCoinBean?> = withdrawResult

    fun requestWithdraw() = WithdrawRepository.get(this).withdrawRta(object : NetworkResult.Callback<WithdrawCoinBean> {
        override fun onSuccess(data: WithdrawCoinBean?, code: Int, msg: String?) {
            withdrawResult.value = data
        }

        override fun onFail(flag: Boolean, errorCode: Int, msg: String?) {
            withdrawResult.value = null
        }
    })
}
