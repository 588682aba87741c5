/*
 * Holds observable state for the logout screen; requestClearUser sends the account-cancel request
 * and stores any result that the wrapper delivers in userInfo.
 */
package com.common.setting.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.RequestRepository
import unnamed.ResultWrapper

class LogOutViewModel : BaseViewModel() {

    val logOutSuccess = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    var userInfo = MutableLiveData<Any>()
        /**
         * Only this view model can replace the LiveData, while observers can still read it.
         */
        private set

    fun requestClearUser() {
        RequestRepository().注销账号(
            ResultWrapper({ userInfo.value = it })
        )
    }
}
