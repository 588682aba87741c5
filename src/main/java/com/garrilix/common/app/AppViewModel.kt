/*
 * Shares one AppViewModel across the process through getAppViewModel. It is created at class load
 * and is not owned by any ViewModelStore.
 */
package com.garrilix.common.app

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** State the whole app shares. */
class AppViewModel : ViewModel() {
    /** true: back closes the web screen at once instead of walking its history. */
    val forceCloseWeb = MutableLiveData(false)
}

private val appViewModel = AppViewModel()

fun getAppViewModel() = appViewModel
