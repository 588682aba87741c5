/*
 * Sends the shown-dialog check through a lazily created request object and only logs whether it
 * succeeded or failed, without reading the returned data. When the view model is cleared, every
 * request still held by that object is cancelled.
 */
package com.garrilix.walk.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.network.NetworkResult
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.LogUtil
import unnamed.RedPacketRequest

class NewcomerRedPacketViewModel : BaseViewModel() {

    /**
     * This is lazy, so if no request was ever made, onCleared creates one only to cancel it.
     */
    private val mRequest by lazy { RedPacketRequest() }

    private val mUserInfoBeanLiveData = MutableLiveData<Any>()

    override fun onCleared() {
        super.onCleared()
        // 取消所有请求
        mRequest.cancelAll()
    }


    fun requestIsShownDialog() {
        mRequest.checkIsShownDialog(object : NetworkResult.Callback<Any>{
            override fun onSuccess(data: Any?, code: Int, msg: String?) {
                LogUtil.info("NewcomerRedPacketViewModel","requestIsShownDialog success")
            }

            override fun onFail(flag: Boolean, errorCode: Int, msg: String?) {
                LogUtil.info("NewcomerRedPacketViewModel","requestIsShownDialog fail")
            }

        })
    }
}
