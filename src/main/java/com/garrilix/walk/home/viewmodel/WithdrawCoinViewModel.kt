/*
 * Requests a coin withdrawal of the given type through the repository bound to this view model.
 * The returned bean is published on withdrawLiveData for observers, and a failure leaves that
 * LiveData unchanged.
 */
package com.garrilix.walk.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.WithdrawCoinBean
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.WithdrawRepository
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

open class WithdrawCoinViewModel : BaseViewModel() {

    val withdrawLiveData = MutableLiveData<WithdrawCoinBean>()
    fun requestWithdrawCoin(type: String) {
        WithdrawRepository.get(this)
            .withdrawCoin(type, object : NetworkResult.Callback<WithdrawCoinBean> {
                override fun onSuccess(data: WithdrawCoinBean?, code: Int, msg: String?) {
                    // Uses value rather than postValue, so the callback must arrive on the main
                    // thread. A null bean is posted as null.
                    withdrawLiveData.value = data
                }

                override fun onFail(flag: Boolean, errorCode: Int, msg: String?) {
                }

            })
    }
}
