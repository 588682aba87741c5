/*
 * Holds process-wide references. JlApp.onCreate sets application and appContext, and reading
 * either before that throws.
 */
package com.garrilix.common.app

import android.app.Application
import android.content.Context
import unnamed.AppConfigManager
import unnamed.UserInfoManager

/**
 * Process-wide state that the application class sets at start.
 */
object AppGlobalState {
    lateinit var application: Application
    lateinit var appContext: Context

    /** Steps added to the step counter's own count before they reach the page. */
    var stepOffset: Int = 0

    val userManager get() = UserInfoManager.instance()

    /**
     * Reads the config on every call, so the result reflects the latest refresh.
     */
    fun isCloseAllAd() = AppConfigManager.config.is_close_all_ad
}
