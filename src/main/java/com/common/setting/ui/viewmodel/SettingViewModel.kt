/*
 * Wraps two repository calls for the settings screen. Each call creates a new RequestRepository
 * and hands the delivered result straight to the caller's callback.
 */
package com.common.setting.ui.viewmodel

import com.garrilix.common.bean.UpdateInfoBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.DeviceUtil
import unnamed.MineBean
import unnamed.RequestRepository
import unnamed.ResultWrapper

class SettingViewModel : BaseViewModel() {


    /**
     * 获取我的信息
     */
    fun requestMine(callback: (MineBean) -> Unit) {
        RequestRepository().getMineInfo(
            ResultWrapper({
                // Only one lambda is given to ResultWrapper, so the callback runs just when the
                // wrapper calls it with a result.
                callback(it)
            },)
        )
    }

    /**
     * 获取新版本信息
     */
    fun requestNewVersion(callback: (UpdateInfoBean) -> Unit) {
        // The current version code is sent as a string, together with the fixed value "3".
        RequestRepository().checkNewVersion(
            DeviceUtil.getVersionCode().toString(),
            "3",
            ResultWrapper({
                callback(it)
            },)
        )
    }
}
